/*
 * Shows the wallet history and wallet transaction lists as two swipeable tabs under a toolbar
 * titled for history, built once in onCreate with a TabPagerAdapter.
 */
package com.renvirel.provider;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvirel.provider.adapter.TabPagerAdapter;
import com.renvirel.provider.fragments.WalletHistoryFragment;
import com.renvirel.provider.fragments.WalletTransactionFragment;

public class WalletTransactionActivity extends BaseActivity {
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transection);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_history));
        // setupToolbar runs first because initViews sets elevation on the toolbar field.
        initViews();
        initListeners();
        setupViewPager();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void initViews() {
        // Toolbar elevation is only available from Lollipop on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The elevation comes from a dimension resource and gives the toolbar above the tabs
            // its shadow.
            toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.dimen_app_tab_elevation));
        }
        tabLayout = (TabLayout) findViewById(R.id.transTabsLayout);
        viewPager = (ViewPager) findViewById(R.id.transViewpager);
    }

    protected void initListeners() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of addFragment calls sets the tab order: history at index 0 and transactions
        // at index 1.
        pagerAdapter.addFragment(new WalletHistoryFragment(), getResources().getString(R.string.text_wallet_history));
        pagerAdapter.addFragment(new WalletTransactionFragment(), getResources().getString(R.string.text_wallet_transaction));
        viewPager.setAdapter(pagerAdapter);
        // TabLayout builds its tabs from the pager's adapter, so the adapter must be set before
        // this call.
        tabLayout.setupWithViewPager(viewPager);
    }
}
