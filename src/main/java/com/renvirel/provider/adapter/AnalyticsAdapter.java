/*
 * Shows a flat list of Analytic entries as title and value rows in a RecyclerView.
 * onCreateViewHolder inflates one row layout and AnalyticViewHolder looks up its two text views
 * once, then onBindViewHolder writes the entry at each position into them.
 */
package com.renvirel.provider.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.models.datamodels.Analytic;

import java.util.ArrayList;

public class AnalyticsAdapter extends RecyclerView.Adapter<AnalyticsAdapter.AnalyticViewHolder> {
    private ArrayList<Analytic> analytics;

    /**
     * The list is stored by reference, not copied, so the caller's later changes show up only
     * after it notifies the adapter.
     */
    public AnalyticsAdapter(ArrayList<Analytic> analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onBindViewHolder(AnalyticViewHolder holder, int position) {
        holder.name.setText(analytics.get(position).getTitle());
        holder.value.setText(analytics.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return analytics.size();
    }

    @Override
    public AnalyticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analitic_item, parent, false);
        return new AnalyticViewHolder(convertview);
    }

    protected class AnalyticViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView value;
        CustomFontTextViewTitle name;

        public AnalyticViewHolder(View convertView) {
            super(convertView);
            // Views are looked up once per inflated row, so binding a recycled row only sets text.
            value = (CustomFontTextView) convertView.findViewById(R.id.tvAnalyticValue);
            name = (CustomFontTextViewTitle) convertView.findViewById(R.id.tvAnalyticName);
        }
    }
}
