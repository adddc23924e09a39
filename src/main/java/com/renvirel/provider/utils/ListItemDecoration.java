/*
 * Draws over the list after its rows, so the pinned header sits on top of them. Each frame it
 * finds the header of the topmost visible row and builds a detached copy of that row through the
 * adapter. It measures and lays out the copy once, caches it by adapter position, and shifts it up
 * when the next header would overlap it.
 */
package com.renvirel.provider.utils;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pins the header of the topmost visible section over the top of the list; the next header
 * pushes it up as it arrives. The adapter tells headers apart through OrderHistoryListener.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A detached view drawn straight onto the canvas; it is never added to the RecyclerView.
     */
    private View headerView;
    private int headerPosition = RecyclerView.NO_POSITION;

    /** Drops the cached header, for when the list has been regrouped. */
    public void reset() {
        headerView = null;
        headerPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no header-aware adapter, or with no rows shown, nothing is pinned.
        if (!(adapter instanceof OrderHistoryListener) || parent.getChildCount() == 0) {
            return;
        }
        OrderHistoryListener headerAdapter = (OrderHistoryListener) adapter;
        // Child 0 is taken as the topmost row on screen.
        int topPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int position = topPosition;
        // Walks back to the section's header: with the top row at 7 and headers at 0 and 5,
        // position becomes 5. If no header is at or above the top row, nothing is drawn.
        while (position >= 0 && !headerAdapter.isHeader(adapter.getItemViewType(position))) {
            position--;
        }
        if (position < 0) {
            return;
        }
        View header = getHeaderView(parent, adapter, position);

        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            // Only the first header below the top edge counts. If the pinned header is 60 px tall
            // and that header's top is at 40, offset is -20, so the pinned one ends exactly where
            // the next begins.
            if (child.getTop() > 0 && childPosition != RecyclerView.NO_POSITION
                    && headerAdapter.isHeader(adapter.getItemViewType(childPosition))) {
                if (child.getTop() < header.getHeight()) {
                    offset = child.getTop() - header.getHeight();
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("unchecked")
    private View getHeaderView(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        // Keyed by position only, so new data bound at the same position needs reset.
        if (headerView == null || headerPosition != position) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            View view = holder.itemView;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            // Width is fixed to the list width and height is left free, both less the list's
            // padding, so the row takes its natural height.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                    params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                    params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
            view.measure(childWidth, childHeight);
            // Laid out at the origin, so drawing starts at the canvas's top left before the offset
            // is applied.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            headerView = view;
            headerPosition = position;
        }
        return headerView;
    }

    /** Implemented by adapters whose rows include section headers. */
    public interface OrderHistoryListener {
        boolean isHeader(int viewType);
    }
}
