package com.renvirel.provider;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvirel.provider.adapter.TabPagerAdapter;
import com.renvirel.provider.component.BadgeTabLayout;
import com.renvirel.provider.fragments.ActiveDeliveryFragment;
import com.renvirel.provider.fragments.PendingOrdersFragment;
import com.renvirel.provider.utils.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The type Available delivery activity.
 * It holds two tabs where one tab to view pending orders
 * another tab to view active orders.
 */
public class AvailableDeliveryActivity extends BaseActivity {

  private ViewPager viewPager;
  private BadgeTabLayout tabLayout;
  private Handler handler;
  private PendingOrdersFragment pendingFragment;
  private ActiveDeliveryFragment activeFragment;
  private TabPagerAdapter pagerAdapter;
  private ScheduledExecutorService scheduler;
  private boolean scheduled;

  /**
   * This method setup our viewpager.
   *
   * @param viewPager - TabLayout viewpager instance
   */
  private void setupViewPager(ViewPager viewPager) {

    // Tab order is fixed: index 0 must be PendingOrdersFragment and index 1
    // ActiveDeliveryFragment, because the tab listener and the handler cast getItem(0) and
    // getItem(1) to these types.
    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
    pagerAdapter.addFragment(new PendingOrdersFragment(), getString(R.string.text_pending_deliveries));
    pagerAdapter.addFragment(new ActiveDeliveryFragment(), getString(R.string.text_active_deliveries));
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Only position 0 refreshes pending orders; every other position is treated as the active
        // tab.
        if (tab.getPosition() == 0) {
          pendingFragment = (PendingOrdersFragment) pagerAdapter.getItem(0);
          pendingFragment.fetchPendingOrders();
        } else {
          activeFragment = (ActiveDeliveryFragment) pagerAdapter.getItem(1);
          activeFragment.loadActiveOrders();
        }
      }
    });
  }

  /**
   * This method helps to navigate to home screen.
   */
  private void goToHome() {
    Intent intent = new Intent(this, HomeActivity.class);
    // Together these flags clear the whole task, so Home is left alone and back from there does
    // not return here.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  /**
   * This method initialize handler instance.
   */
  private void initHandler() {
    // A Handler built with no Looper binds to the creating thread, here the main thread, so the
    // refresh posted from the scheduler thread runs where fragments may touch views.
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // The message carries no data; it only triggers a reload of whichever tab is selected when
        // it arrives.
        if (tabLayout.getSelectedTabPosition() == 0) {
          pendingFragment = (PendingOrdersFragment) pagerAdapter.getItem(0);
          pendingFragment.fetchPendingOrders();
        } else {
          activeFragment = (ActiveDeliveryFragment) pagerAdapter.getItem(1);
          activeFragment.loadActiveOrders();
        }
      }
    };
  }

  /**
   * This method is used to update our tab badge .
   *
   * @param tabPos   - Tab Position
   * @param tabCount - Tab counter
   */
  public void updateTabBadge(int tabPos, int tabCount) {
    // tabLayout is only set by initViews in onCreate, so badge updates before that are
    // ignored.
    if (tabLayout != null) {
      BadgeTabLayout.TabBadge badge = tabLayout.getTabBadge(tabPos);
      // A count of 0 hides the badge instead of showing "0"; build runs in both cases.
      if (tabCount == 0) {
        badge.setBadgeVisible(false);
      } else {
        badge.setBadgeVisible(true);
        badge.setBadgeCount(tabCount);
      }
      badge.build();
    }
  }

  /**
   * This method is used to navigate to ActiveDelivery screen with orderId.
   *
   * @param orderId - Order id of an Order.
   */
  public void openActiveDelivery(String orderId) {
    Intent active = new Intent(this, ActiveDeliveryActivity.class);
    active.putExtra("order_id", orderId);
    startActivity(active);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  @Override
  protected void onBackClicked() {
    onBackPressed();
  }

  /**
   * This method initialize our views.
   */
  protected void initViews() {

    tabLayout = (BadgeTabLayout) findViewById(R.id.deliveryTabsLayout);
    viewPager = (ViewPager) findViewById(R.id.deliveryViewpager);
    // View.setElevation exists only from API 21, so older devices keep the toolbar flat.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.dimen_app_tab_elevation));
    }
  }

  protected void initListeners() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_available_delivery);
    setupToolbar();
    initViews();
    initListeners();
    setToolbarTitle(getResources().getString(R.string.text_available_deliveries));
    // Must follow initViews, which looks up the tab layout and view pager used here.
    setupViewPager(viewPager);
    dismissNewOrderDialog();
    // The handler is created last in onCreate, so startPolling must not be called before onCreate
    // has run.
    initHandler();
  }

  /**
   * Refreshes the selected tab right away and then every 10 seconds.
   */
  public void startPolling() {
    // The flag makes repeated calls no-ops, so at most one executor polls at a time.
    if (!scheduled) {
      Runnable command = new Runnable() {
        @Override
        public void run() {
          Message msg = handler.obtainMessage();
          handler.sendMessage(msg);
        }
      };
      scheduler = Executors.newSingleThreadScheduledExecutor();
      // Initial delay 0 gives an immediate refresh; with fixed delay the 10 s count from the end
      // of one run to the start of the next.
      scheduler.scheduleWithFixedDelay(command, 0, 10, TimeUnit.SECONDS);
      Logger.log(AvailableDeliveryActivity.class.getName(), "Schedule Start");
      scheduled = true;
    }
  }

  public void stopPolling() {
    if (scheduled) {
      Logger.log(AvailableDeliveryActivity.class.getName(), "Schedule Stop");
      scheduler.shutdown();
      try {
        // Blocks the calling thread for up to 60 s, then up to 60 s more after shutdownNow, so 120
        // s at worst.
        if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
          scheduler.shutdownNow();
          if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
            Logger.log(AvailableDeliveryActivity.class.getName(), "Pool did not terminate");
          }
        }
      } catch (InterruptedException ie) {
        Logger.logError(AvailableDeliveryActivity.class.getName(), ie);
        scheduler.shutdownNow();

        // Restores the interrupt status swallowed by the catch so callers can still see it.
        Thread.currentThread().interrupt();
      }
      // Reset even when the pool did not terminate, so a later startPolling builds a new executor.
      scheduled = false;
    }
  }

  /**
   * This method to override default back press event.
   */
  @Override
  public void onBackPressed() {
    // Back always leaves through goToHome, which clears the task.
    goToHome();
  }

  /**
   * This method not used in this class.
   *
   * @param v - View onClick Event
   */
  @Override
  public void onClick(View v) {

  }
}
