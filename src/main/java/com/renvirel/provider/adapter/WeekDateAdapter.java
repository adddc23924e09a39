/*
 * Lists weeks as start and end dates and highlights a single chosen week. selectPosition records
 * the choice in a sparse position map and keeps the WeekData itself, and binding colours the row
 * whose position is marked. Callers read the current choice back through getSelectedWeek. Dates
 * are formatted with the shared ResponseParser short date format.
 */
package com.renvirel.provider.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.models.datamodels.WeekData;
import com.renvirel.provider.parser.ResponseParser;

import java.util.ArrayList;
import java.util.Date;

/**
 * adapter showing dates from start date of week to end date of week
 */
public class WeekDateAdapter extends RecyclerView.Adapter<WeekDateAdapter.WeekDateViewHolder> {
    private ArrayList<WeekData> weeks;
    private Context context;
    private ResponseParser formatters;
    /**
     * After selectPosition it holds exactly one true entry; before that it is empty and no row is
     * highlighted.
     */
    public SparseBooleanArray selectedPositions;
    /**
     * Stays null until selectPosition is first called.
     */
    private WeekData selectedWeek = null;

    public WeekDateAdapter(Context context, ArrayList<WeekData> weeks) {
        this.weeks = weeks;
        this.context = context;
        formatters = ResponseParser.getInstance();
        selectedPositions = new SparseBooleanArray();
    }

    @Override
    public WeekDateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_week_date, parent, false);
        return new WeekDateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeekDateViewHolder holder, int position) {
        // The range list is read as start date at index 0 and end date at index 1, so it needs at
        // least two entries.
        ArrayList<Date> dates = weeks.get(position).getWeekRange();
        String startDate = formatters.shortDateFormat.format(dates.get(0));
        String endDate = formatters.shortDateFormat.format(dates.get(1));
        holder.weekStartText.setText(startDate);
        holder.weekEndText.setText(endDate);
        // Positions never selected default to false and get a transparent background.
        boolean isSelected = selectedPositions.get(position, false);
        holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), isSelected ? R.color.color_app_divider : android.R.color.transparent, null));
    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }

    public void selectPosition(int position) {
        // Clearing first keeps the selection to a single row; notifyDataSetChanged then rebinds
        // every row so the old highlight is removed.
        selectedPositions.clear();
        selectedPositions.put(position, true);
        selectedWeek = weeks.get(position);
        notifyDataSetChanged();
    }

    /**
     * Returns null if no week has been selected yet.
     */
    public WeekData getSelectedWeek() {
        return selectedWeek;
    }

    protected class WeekDateViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView weekStartText, weekEndText;

        public WeekDateViewHolder(View view) {
            super(view);
            weekStartText = (CustomFontTextView) view.findViewById(R.id.tvWeekStart);
            weekEndText = (CustomFontTextView) view.findViewById(R.id.tvWeekEnd);
        }
    }

}
