package com.renvirel.provider;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.fragments.HomeFragment;
import com.renvirel.provider.fragments.OrderHistoryFragment;
import com.renvirel.provider.fragments.UserFragment;
import com.renvirel.provider.service.EdeliveryUpdateLocationAndOrderService;

/**
 * The courier's home: hosts the map page (HomeFragment), the order history and the user menu in
 * one frame, chosen from a bottom bar that also leads to the earnings screen. Going online starts
 * the location service and going offline stops it. While the provider's documents are not all
 * uploaded, or an unapproved provider's vehicle documents are missing, it opens the document or
 * vehicle screen in gate mode.
 */
public class HomeActivity extends BaseActivity {

    private static final String HOME_FRAGMENT = "HOME_FRAGMENT";
    private static final String HISTORY_FRAGMENT = "HISTORY_FRAGMENT";
    private static final String USER_FRAGMENT = "USER_FRAGMENT";

    private CustomFontTextView homeTab, historyTab, earningTab, userTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbar();
        setBackIconVisible(false);
        initViews();
        initListeners();
        // After a recreation the fragment manager restores the page that was shown.
        if (savedInstanceState == null) {
            showPage(new HomeFragment(), HOME_FRAGMENT, homeTab);
        }
        openMissingDetails();
    }

    /**
     * Looks up the bottom bar. HomeFragment also calls it on each order-status refresh.
     */
    public void initViews() {
        homeTab = (CustomFontTextView) findViewById(R.id.tvHomeTab);
        historyTab = (CustomFontTextView) findViewById(R.id.tvHistoryTab);
        earningTab = (CustomFontTextView) findViewById(R.id.tvEarningTab);
        userTab = (CustomFontTextView) findViewById(R.id.tvUserTab);
    }

    protected void initListeners() {
        homeTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        earningTab.setOnClickListener(this);
        userTab.setOnClickListener(this);
    }

    private void openMissingDetails() {
        // Each gate screen comes back here through goHome once its part is done: documents once
        // all are uploaded, vehicles once the provider is approved.
        if (!session.isDocumentUploaded()) {
            openDocuments(true);
        } else if (!session.isApproved() && !session.isVehicleDocumentUploaded()) {
            openVehicleDetails(true);
        }
    }

    private void showPage(Fragment fragment, String tag, CustomFontTextView tab) {
        // A new page each time, so its onCreate sets the toolbar title and right icon again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flHomeContainer, fragment, tag)
                .commit();
        int unselected = ResourcesCompat.getColor(getResources(), R.color.color_app_transparent_white, null);
        homeTab.setTextColor(unselected);
        historyTab.setTextColor(unselected);
        userTab.setTextColor(unselected);
        earningTab.setTextColor(unselected);
        tab.setTextColor(ContextCompat.getColor(this, android.R.color.white));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvHomeTab:
                showPage(new HomeFragment(), HOME_FRAGMENT, homeTab);
                break;
            case R.id.tvHistoryTab:
                showPage(new OrderHistoryFragment(), HISTORY_FRAGMENT, historyTab);
                break;
            case R.id.tvUserTab:
                showPage(new UserFragment(), USER_FRAGMENT, userTab);
                break;
            case R.id.tvEarningTab:
                startActivity(new Intent(this, EarningActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    /**
     * Online: starts the location upload service in the foreground.
     */
    public void startLocationService() {
        Intent intent = new Intent(this, EdeliveryUpdateLocationAndOrderService.class);
        intent.setAction("edelivery.provider.startforeground");
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Offline: tells the location upload service to stop.
     */
    public void stopLocationService() {
        Intent intent = new Intent(this, EdeliveryUpdateLocationAndOrderService.class);
        intent.setAction("edelivery.provider.stopforeground");
        startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is HomeFragment's location request; either location permission is enough.
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME_FRAGMENT);
        if (requestCode == 2 && homeFragment != null && isAnyGranted(grantResults)) {
            homeFragment.locationHelper.startLocationUpdates();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 32 is the location settings resolution HomeFragment's target button asks for.
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME_FRAGMENT);
        if (requestCode == 32 && homeFragment != null) {
            homeFragment.fetchCurrentLocation();
        }
    }

    private boolean isAnyGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }
}
