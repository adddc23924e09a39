/*
 * Shows the end of a delivery, either an invoice or a feedback screen, depending on flags passed
 * in the starting intent. readIntentExtras copies values from the nested "BUNDLE" into public
 * fields, then puts one fragment into order_contain_frame. The back action either restarts
 * AvailableDeliveryActivity as a fresh task or falls back to the default behaviour, depending on
 * BACK_TO_ACTIVE_DELIVERY.
 */
package com.renvirel.provider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renvirel.provider.fragments.FeedbackFragment;
import com.renvirel.provider.fragments.InvoiceFragment;
import com.renvirel.provider.models.datamodels.Order;
import com.renvirel.provider.models.datamodels.OrderPayment;
import com.renvirel.provider.models.datamodels.StoreDetail;
import com.renvirel.provider.models.datamodels.UserDetail;

/**
 * The type Complete order activity.
 * It help to view our feedback from store and customer,and payment details.
 */
public class CompleteOrderActivity extends BaseActivity {

  public StoreDetail storeDetail;
  public UserDetail userDetail;
  public String requestId;
  public Order order;
  public OrderPayment orderPayment;
  public String paymentType;
  /**
   * Read from the intent's top-level extras, not from the nested bundle.
   */
  public boolean backToActiveDelivery;

  /**
   * This method to load our fragment.
   *
   * @param fragment     - Fragment instance.
   * @param shouldAdd    - Add transaction to the back stack.
   * @param isAnimation  - Enable animation.
   * @param fragmentName - Fragment TAG.
   */
  private void showFragment(Fragment fragment, boolean shouldAdd, boolean isAnimation,
      String fragmentName) {
    // Uses replace, so the frame holds one fragment at a time. Both callers pass false for
    // shouldAdd and isAnimation, so back leaves the activity instead of popping a fragment.
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    if (isAnimation) {
      transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
          R.anim.slide_out_right);
    }
    if (shouldAdd) {
      transaction.addToBackStack(fragmentName);
    }
    transaction.replace(R.id.order_contain_frame, fragment, fragmentName);
    transaction.commit();
  }

  private void readIntentExtras() {
    // With no extras, no fragment is shown and all the public fields stay null.
    if (getIntent().getExtras() != null) {
      Bundle extras = getIntent().getExtras().getBundle("BUNDLE");
      backToActiveDelivery = getIntent().getExtras().getBoolean("BACK_TO_ACTIVE_DELIVERY");
      if (extras.getBoolean("GO_TO_INVOICE")) {
        // There are two invoice shapes. Without ORDER_PAYMENT, an Order is read from the
        // "USER_DETAIL" key. With it, the payment, payment type and a UserDetail under that same
        // key are read.
        if (extras.getParcelable("ORDER_PAYMENT") == null) {
          requestId = extras.getString("request_id");
          order = extras.getParcelable("USER_DETAIL");
        } else {
          orderPayment = extras.getParcelable("ORDER_PAYMENT");
          paymentType = extras.getString("PAYMENT");
          requestId = extras.getString("request_id");
          userDetail = extras.getParcelable("USER_DETAIL");
        }
        showInvoiceFragment();
      } else {
        // The feedback path reads the request id, user detail and store detail.
        requestId = extras.getString("request_id");
        userDetail = extras.getParcelable("USER_DETAIL");
        storeDetail = extras.getParcelable("STORE_DETAIL");

        showFeedbackFragment();
      }
    }
  }

  private void showInvoiceFragment() {
    // The tag lookup stops a second copy from being added when the activity is recreated and the
    // fragment manager has already restored this fragment.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("INVOICE_FRAGMENT");
    if (fragment == null) {
      InvoiceFragment invoiceFragment = new InvoiceFragment();
      showFragment(invoiceFragment, false, false, "INVOICE_FRAGMENT");
    }
  }

  @Override
  protected void onBackClicked() {
    onBackPressed();
  }

  /**
   * This method to navigate Available Delivery Screen.
   */
  public void openAvailableDelivery() {
    // These flags clear the existing task, so the available delivery screen becomes the only
    // screen left.
    Intent home = new Intent(this, AvailableDeliveryActivity.class);
    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(home);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  /**
   * This method to load our FeedbackFragment.
   */
  public void showFeedbackFragment() {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("FEEDBACK_FRAGMENT");
    if (fragment == null) {
      FeedbackFragment feedbackFragment = new FeedbackFragment();
      showFragment(feedbackFragment, false, false, "FEEDBACK_FRAGMENT");
    }
  }

  protected void initViews() {
  }

  protected void initListeners() {
  }

  /**
   * This method to override default OnBackPress event.
   *
   * Based on our condition we will call openAvailableDelivery method.
   */
  @Override
  public void onBackPressed() {
    // When true, back goes to the delivery list instead of the previous screen.
    if (backToActiveDelivery) {
      openAvailableDelivery();
    } else {
      super.onBackPressed();
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_complete);
    setupToolbar();
    setToolbarTitle(getResources().getString(R.string.text_invoice));
    initViews();
    initListeners();
    readIntentExtras();
  }

  @Override
  public void onClick(View v) {
  }
}
