/*
 * Simple list of city names in which each row shows a city's nickname. No click handling is wired
 * here.
 */
package com.renvirel.provider.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.datamodels.Cities;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
    /**
     * Held by reference, so the caller refreshes rows by editing this list and notifying the
     * adapter.
     */
    private ArrayList<Cities> cities;

    public CityAdapter(ArrayList<Cities> cities) {
        this.cities = cities;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_name, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        // Shows the nickname field, not any other name the Cities model may carry.
        holder.cityNameText.setText(cities.get(position).getCityNickName());
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    protected class CityViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView cityNameText;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityNameText = (CustomFontTextView) itemView.findViewById(R.id.tvItemCityName);
        }
    }
}
