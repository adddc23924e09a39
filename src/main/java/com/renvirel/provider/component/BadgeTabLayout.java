/*
 * Adds a red count bubble beside the title of a chosen tab. getTabBadge hands out a TabBadge tied
 * to a tab position. Its setters store the visibility and count and return the same object for
 * chaining, and build() writes them into the tab. The first build on a tab gives it a horizontal
 * custom view holding a title TextView and a badge TextView. Later builds find those two views
 * again by their ids and only update the text and visibility.
 */
package com.renvirel.provider.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A TabLayout whose tabs can show a count bubble next to their title.
 */
public class BadgeTabLayout extends TabLayout {

    public BadgeTabLayout(Context context) {
        super(context);
    }

    public BadgeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call makes a new TabBadge with the badge hidden and a count of 0, so a chain must set
     * every value it wants before build().
     */
    public TabBadge getTabBadge(int position) {
        return new TabBadge(position);
    }

    /** Collects the badge settings of one tab; build() applies them. */
    public class TabBadge {
        private final int position;
        private boolean badgeVisible;
        private int badgeCount;

        TabBadge(int position) {
            this.position = position;
        }

        public TabBadge setBadgeVisible(boolean badgeVisible) {
            this.badgeVisible = badgeVisible;
            return this;
        }

        public TabBadge setBadgeCount(int badgeCount) {
            this.badgeCount = badgeCount;
            return this;
        }

        /** Puts the title and the badge into the tab's custom view. */
        public void build() {
            // A position with no tab, such as one past the last, makes build() do nothing.
            Tab tab = getTabAt(position);
            if (tab == null) {
                return;
            }
            // The view is made only once per tab. Any custom view already set must hold TextViews
            // with ids text1 and text2, because build() looks them up.
            if (tab.getCustomView() == null) {
                tab.setCustomView(createTabView());
            }
            View view = tab.getCustomView();
            TextView title = view.findViewById(android.R.id.text1);
            // The custom view takes over from the tab's own title display, so the tab text is
            // copied into it on every build.
            title.setText(tab.getText());
            TextView badge = view.findViewById(android.R.id.text2);
            badge.setText(String.valueOf(badgeCount));
            badge.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
        }

        private View createTabView() {
            Context context = getContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);

            TextView title = new TextView(context);
            title.setId(android.R.id.text1);
            title.setGravity(Gravity.CENTER);
            if (getTabTextColors() != null) {
                title.setTextColor(getTabTextColors());
            }
            layout.addView(title);

            // This is 4dp in pixels and sets every badge size below. At a density of 2 it is 8 px,
            // which gives a 24 px corner radius, a 40 px minimum width, 8 px side padding and an 8
            // px gap from the title.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            GradientDrawable bubble = new GradientDrawable();
            bubble.setShape(GradientDrawable.RECTANGLE);
            bubble.setCornerRadius(padding * 3);
            bubble.setColor(Color.RED);
            TextView badge = new TextView(context);
            badge.setId(android.R.id.text2);
            badge.setBackground(bubble);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(padding * 5);
            badge.setPadding(padding, 0, padding, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(padding);
            layout.addView(badge, params);
            return layout;
        }
    }
}
