/*
 * Builds menu rows from two typed-array resources, one of titles and one of icons, both read at
 * the row's position. The row count comes from the titles array.
 */
package com.renvirel.provider.adapter;

import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvirel.provider.HomeActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.component.CustomFontTextView;

public class UserMenuAdapter extends RecyclerView.Adapter<UserMenuAdapter.UserMenuHolder> {

    /**
     * Both arrays are obtained once, in the constructor, and read on every bind.
     */
    private TypedArray titles, icons;

    public UserMenuAdapter(HomeActivity activity) {
        titles = activity.getResources().obtainTypedArray(R.array.user_menu_item);
        icons = activity.getResources().obtainTypedArray(R.array.user_menu_icons);
    }

    @Override
    public void onBindViewHolder(UserMenuHolder holder, int position) {
        // If the icons array has no resource at this position, getResourceId returns the default
        // 0.
        holder.itemIcon.setImageResource(icons.getResourceId(position, 0));
        holder.itemTitle.setText(titles.getString(position));
    }

    @Override
    public int getItemCount() {
        // The count comes from titles only, so the icons array is read at each of these positions
        // too.
        return titles.length();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public UserMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_menu, parent, false);
        return new UserMenuHolder(view);
    }

    protected class UserMenuHolder extends RecyclerView.ViewHolder {
        CustomFontTextView itemTitle;
        ImageView itemIcon;

        public UserMenuHolder(View itemView) {
            super(itemView);
            itemTitle = (CustomFontTextView) itemView.findViewById(R.id.tvUserItemTitle);
            itemIcon = (ImageView) itemView.findViewById(R.id.ivUserItemIcon);
        }
    }
}
