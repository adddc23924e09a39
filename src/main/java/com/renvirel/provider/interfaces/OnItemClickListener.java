package com.renvirel.provider.interfaces;

import android.view.View;

/**
 * Taps and long presses on the rows of a RecyclerView, reported by RecyclerItemTouchListener.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
