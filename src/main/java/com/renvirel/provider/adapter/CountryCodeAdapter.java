/*
 * Lists countries with their phone code and name on each row, for picking a dialling code. The
 * adapter only displays data; it attaches no click listeners.
 */
package com.renvirel.provider.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.datamodels.Countries;

import java.util.ArrayList;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryCodeViewHolder> {
    /**
     * Held by reference, so changes the caller makes to this list show up after notifying the
     * adapter.
     */
    private ArrayList<Countries> countries;

    public CountryCodeAdapter(ArrayList<Countries> countries) {
        this.countries = countries;
    }

    @Override
    public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new CountryCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CountryCodeViewHolder holder, int position) {
        // Both fields come from the same Countries entry; the phone code text is shown as returned
        // by the model, with no formatting added.
        holder.phoneCodeText.setText(countries.get(position).getCountryPhoneCode());
        holder.countryNameText.setText(countries.get(position).getCountryName());
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    protected class CountryCodeViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView phoneCodeText, countryNameText;

        public CountryCodeViewHolder(View itemView) {
            super(itemView);
            phoneCodeText = (CustomFontTextView) itemView.findViewById(R.id.tvCountryCodeDigit);
            countryNameText = (CustomFontTextView) itemView.findViewById(R.id.tvItemCountryName);
        }
    }
}
