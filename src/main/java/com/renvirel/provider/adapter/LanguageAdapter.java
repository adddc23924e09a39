/*
 * Lists the names from the language_name resource array, one text row each. The constructor loads
 * the array once from the given Context; item count and binding both read that TypedArray, so
 * position n shows its n-th entry.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.CityViewHolder> {

    private TypedArray languageNames;

    protected class CityViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView cityName;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityName = (CustomFontTextView) itemView.findViewById(R.id.tvItemCityName);
        }
    }

    public LanguageAdapter(Context context) {
        // The array is read at construction, so the row count stays fixed for the adapter's
        // lifetime.
        languageNames = context.getResources().obtainTypedArray(R.array.language_name);
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        // Position equals array index, which stays in range because getItemCount returns the array
        // length.
        holder.cityName.setText(languageNames.getString(position));
    }

    @Override
    public int getItemCount() {
        return languageNames.length();
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_name, parent, false);
        return new CityViewHolder(view);
    }
}
