/*
 * Flattens groups into one list of rows in which each group takes a header row followed by its
 * child rows. Every count, view type and bind call walks the groups from the start to map a flat
 * position, so subclasses must report the same group and child counts between those calls.
 */
package com.renvirel.provider.utils;

import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter of groups, each shown as a header row followed by its child rows.
 */
public abstract class BaseExpandableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected static final int VIEW_TYPE_HEADER = -2;
    protected static final int VIEW_TYPE_ITEM = -1;

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract void onBindHeaderViewHolder(VH holder, int groupPosition);

    public abstract void onBindChildViewHolder(VH holder, int groupPosition, int childPosition, int viewType);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            // The 1 is the group's header row; groups with 2 and 0 children give 3 + 1 = 4 rows.
            count += 1 + getChildCount(group);
        }
        return count;
    }

    /** The group and child at a flat position; child -1 is the group's header. */
    private int[] getGroupAndChild(int position) {
        int start = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            int end = start + getChildCount(group);
            // A group spans start, its header, through end; with 2 and 0 children group 0 covers 0
            // to 2 and group 1 covers 3, so position 3 gives {1, -1}, a header.
            if (position <= end) {
                return new int[]{group, position - start - 1};
            }
            start = end + 1;
        }
        // Positions past the last row give {-1, -1}, which getItemViewType treats as a header.
        return new int[]{-1, -1};
    }

    @Override
    public int getItemViewType(int position) {
        return getGroupAndChild(position)[1] == -1 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] groupAndChild = getGroupAndChild(position);
        if (groupAndChild[1] == -1) {
            onBindHeaderViewHolder(holder, groupAndChild[0]);
        } else {
            // Always passes VIEW_TYPE_ITEM, so subclasses see a single child type.
            onBindChildViewHolder(holder, groupAndChild[0], groupAndChild[1], VIEW_TYPE_ITEM);
        }
    }
}
