/*
 * Shows earnings as sections. Each inner list is one group, its first entry gives the header
 * title, and every entry in it becomes a child row with a title and a price. Headers and items use
 * separate layouts chosen by view type. Rows in the last group show their names in all caps.
 */
package com.renvirel.provider.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.utils.BaseExpandableAdapter;
import com.renvirel.provider.models.datamodels.EarningData;

import java.util.ArrayList;

public class EarningAdapter extends BaseExpandableAdapter<RecyclerView.ViewHolder> {

    /**
     * The outer list holds the groups and each inner list holds one group's rows. Both are kept by
     * reference.
     */
    private ArrayList<ArrayList<EarningData>> earnings;

    public EarningAdapter(ArrayList<ArrayList<EarningData>> arrayList) {
        this.earnings = arrayList;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        EarningHeaderHolder headerHolder = (EarningHeaderHolder) holder;
        // The header title comes from the group's first entry, so an empty group throws here.
        headerHolder.earningHeader.setText(earnings.get(position).get(0).getTitleMain());
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        EarningItemHolder itemHolder = (EarningItemHolder) holder;
        itemHolder.earningName.setText(earnings.get(groupPosition).get(childPosition).getTitle());
        itemHolder.earningPrice.setText(earnings.get(groupPosition).get(childPosition).getPrice());
        // True only for the last group; with 3 groups, only group 2 is capitalized. The flag is
        // set on every bind, so a recycled row moved out of the last group returns to normal case.
        itemHolder.earningName.setAllCaps(earnings.size() - 1 == groupPosition);
    }

    @Override
    public int getGroupCount() {
        return earnings.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return earnings.get(groupPosition).size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new EarningHeaderHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_earning_header, parent, false));
            case VIEW_TYPE_ITEM:
                return new EarningItemHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_earning_item, parent, false));
            // Any other view type gets no holder.
            default:
                return null;
        }
    }

    protected class EarningHeaderHolder extends RecyclerView.ViewHolder {
        CustomFontTextViewTitle earningHeader;

        public EarningHeaderHolder(View itemView) {
            super(itemView);
            earningHeader = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvEarningHeader);
        }
    }

    protected class EarningItemHolder extends RecyclerView.ViewHolder {
        CustomFontTextView earningName, earningPrice;

        public EarningItemHolder(View itemView) {
            super(itemView);
            earningName = (CustomFontTextView) itemView.findViewById(R.id.tvName);
            earningPrice = (CustomFontTextView) itemView.findViewById(R.id.tvPrice);
        }
    }

}
