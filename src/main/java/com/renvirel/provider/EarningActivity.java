/*
 * Builds a screen with two tabs for day and week earnings, each backed by its own fragment in a
 * view pager. onCreate inflates the layout, sets up the toolbar and looks up the tab and pager
 * views. Only after that does it fill the pager, because the views must exist before the adapter
 * is attached. Going back plays a slide-out animation.
 */
package com.renvirel.provider;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvirel.provider.adapter.TabPagerAdapter;
import com.renvirel.provider.fragments.EarningFragment;
import com.renvirel.provider.fragments.WeeklyEarningFragment;

/*This activity shows the earning screen and uses tabs to show the day and week earnings
 */
public class EarningActivity extends BaseActivity {

    private TabLayout tabLayout;

    public ViewPager viewPager;

    public TabPagerAdapter tabAdapter;



    private void setupTabs() {

        // Fragments are added in order, so the day tab sits at position 0 and the week tab at
        // position 1, and each string becomes that tab's label.
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

        tabAdapter.addFragment(new EarningFragment(), getResources().getString(R.string.text_day));
        tabAdapter.addFragment(new WeeklyEarningFragment(), getResources().getString(R.string.text_week));

        viewPager.setAdapter(tabAdapter);

        // Linking after setAdapter lets the tab layout build one tab per adapter page using the
        // adapter's titles.
        tabLayout.setupWithViewPager(viewPager);


    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void initViews() {
        // Elevation is set only on API 21 and newer, where View.setElevation exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.dimen_app_tab_elevation));

        tabLayout = (TabLayout) findViewById(R.id.earningTabsLayout);
        viewPager = (ViewPager) findViewById(R.id.earningViewpager);


    }

    protected void initListeners() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);
        setupToolbar();
        initViews();
        initListeners();

        // This needs initViews to have run first, since setupTabs reads viewPager and tabLayout.
        setupTabs();
        setToolbarTitle(getResources().getString(R.string.text_Earn));



    }

    @Override
    public void onClick(View view) {

    }
}
