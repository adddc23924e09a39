/*
 * Shows one delivery order and moves it through its delivery statuses. On create, and on each
 * onOrderRefresh, loadOrder looks for the order_id extra in the active-order list and then in the
 * new-order list. showOrder fills the views and keeps the order and its step index, and onClick
 * reads both. The status button sends the next status through changeStatus, which reloads the
 * order or, at status 25, fetches the invoice and hands over to CompleteOrderActivity. The cancel
 * button asks for confirmation and then sends status 111.
 */
package com.renvirel.provider;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.component.CustomFontButton;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.models.datamodels.AvailableOrder;
import com.renvirel.provider.models.datamodels.Order;
import com.renvirel.provider.models.datamodels.UserDetail;
import com.renvirel.provider.models.responsemodels.AvailableOrdersResponse;
import com.renvirel.provider.models.responsemodels.InvoiceResponse;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.models.responsemodels.OrderStatusResponse;
import com.renvirel.provider.models.singleton.CurrentOrder;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One order being delivered (extra order_id): its store, customer and addresses, one button that
 * moves it to its next step and one that rejects or cancels it. Completing it opens
 * CompleteOrderActivity at the invoice.
 */
public class ActiveDeliveryActivity extends BaseActivity implements BaseActivity.OrderRefreshListener {

    public static final String TAG = ActiveDeliveryActivity.class.getName();

    // The steps in order: new 9, accepted 11, coming 13, arrived at store 15, picked 17,
    // started 19, arrived 21, completed 25. The button of step i sends STEPS[i + 1] with the
    // label STEP_ACTIONS[i + 1].
    private static final int[] STEPS = {9, 11, 13, 15, 17, 19, 21, 25};
    /**
     * Index 0 holds 0 because no button leads to the first step, so only indexes 1 to 7 are ever
     * read. For example, status 13 is step 2, so the button reads STEP_ACTIONS[3] (arrived at
     * store) and sends STEPS[3], which is 15.
     */
    private static final int[] STEP_ACTIONS = {0, R.string.text_accept, R.string.text_coming_to_store,
            R.string.text_arrived_at_store, R.string.text_pick_up_order, R.string.text_start_delivery,
            R.string.text_arrived_at_destination, R.string.text_complete_delivery};

    private ImageView storeImage;
    private CustomFontTextViewTitle storeNameView, customerNameView;
    private CustomFontTextView pickupAddressView, destinationAddressView;
    private CustomFontButton statusButton, cancelButton;
    private String orderId;
    private Order order;
    /**
     * -1 means the order's status is not in STEPS, and showOrder then hides the status button.
     */
    private int step = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_delivery);
        setupToolbar();
        initViews();
        initListeners();
        // This id is matched against each AvailableOrder's id and sent as request_id in every
        // later request.
        orderId = getIntent().getStringExtra("order_id");
        // true starts the search in the active list, and loadOrder falls back to the new list on
        // its own.
        loadOrder(true);
    }

    protected void initViews() {
        storeImage = (ImageView) findViewById(R.id.ivStoreImage);
        storeNameView = (CustomFontTextViewTitle) findViewById(R.id.tvStoreName);
        pickupAddressView = (CustomFontTextView) findViewById(R.id.tvPickupAddress);
        customerNameView = (CustomFontTextViewTitle) findViewById(R.id.tvCustomerName);
        destinationAddressView = (CustomFontTextView) findViewById(R.id.tvDestinationAddress);
        statusButton = (CustomFontButton) findViewById(R.id.btnDeliveryStatus);
        cancelButton = (CustomFontButton) findViewById(R.id.btnCancelDelivery);
    }

    protected void initListeners() {
        statusButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setOrderRefreshListener(this);
    }

    @Override
    protected void onPause() {
        // The listener is cleared before super.onPause, so this screen is not the registered
        // refresh listener while it is paused.
        setOrderRefreshListener(null);
        super.onPause();
    }

    @Override
    public void onOrderRefresh() {
        loadOrder(true);
    }

    /**
     * Finds the order among the active ones, then among the new ones (status 9). An order in
     * neither list is no longer this provider's, so the screen closes.
     */
    private void loadOrder(final boolean active) {
        AppUtils.showProgressDialog(this, false);
        JSONObject json = new JSONObject();
        try {
            // If a put fails, the error is logged and the request still goes out with whatever
            // fields were added.
            json.put("provider_id", session.getProviderId());
            json.put("server_token", session.getServerToken());
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<AvailableOrdersResponse> call = active ? api.getActiveOrders(ApiClient.toRequestBody(json))
                : api.getNewOrder(ApiClient.toRequestBody(json));
        call.enqueue(new Callback<AvailableOrdersResponse>() {
            @Override
            public void onResponse(Call<AvailableOrdersResponse> call, Response<AvailableOrdersResponse> response) {
                // Only the first Order in the matching entry's list is shown. The return skips the
                // fallback search below.
                for (AvailableOrder availableOrder : apiHelper.parseAvailableOrders(response)) {
                    if (TextUtils.equals(availableOrder.getId(), orderId)) {
                        showOrder(availableOrder.getOrderList().get(0));
                        return;
                    }
                }
                // A miss in the active list retries once with active false. A miss there as well
                // closes the screen.
                if (active) {
                    loadOrder(false);
                } else {
                    AppUtils.hideProgressDialog();
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<AvailableOrdersResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });
    }

    private void showOrder(Order order) {
        this.order = order;
        setToolbarTitle(getString(R.string.text_order_number) + " #" + order.getOrderUniqueId());
        storeNameView.setText(order.getStoreName());
        pickupAddressView.setText(order.getPickupAddresses().get(0).getAddress());
        customerNameView.setText(order.getUserFirstName() + " " + order.getUserLastName());
        destinationAddressView.setText(order.getDestinationAddresses().get(0).getAddress());
        ImageRequest<Drawable> request = ImageLoader.with(this).load(session.getImageBaseUrl() + order.getStoreImage());
        request.placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
        request.error(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
        request.into(storeImage);

        // This reset keeps a step from an earlier showOrder from surviving when the new status is
        // not in STEPS. The loop does not break, but the STEPS values are distinct, so at most one
        // index matches.
        step = -1;
        for (int i = 0; i < STEPS.length; i++) {
            if (STEPS[i] == order.getDeliveryStatus()) {
                step = i;
            }
        }
        // The last step, 25 at index 7, has no next step, so its button is hidden, as it is for
        // -1. For example, status 21 gives step 6, and the button reads "complete delivery" and
        // will send 25.
        if (step >= 0 && step < STEPS.length - 1) {
            statusButton.setText(getString(STEP_ACTIONS[step + 1]));
            statusButton.setVisibility(View.VISIBLE);
        } else {
            statusButton.setVisibility(View.GONE);
        }
        // Status 9 is a new, unaccepted order, so the button reads Reject. Every other status
        // reads Cancel.
        cancelButton.setText(getString(order.getDeliveryStatus() == 9 ? R.string.text_reject : R.string.text_cancel));
    }

    @Override
    public void onClick(View view) {
        // order stays null until the first showOrder, so taps before the order loads do nothing.
        if (order == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btnDeliveryStatus:
                // step + 1 stays inside STEPS because the button is visible only while step is
                // between 0 and 6.
                changeStatus(STEPS[step + 1]);
                break;
            case R.id.btnCancelDelivery:
                showCancelConfirmation();
                break;
        }
    }

    /**
     * This is the shared body for changeStatus, cancelDelivery and openInvoice. Each caller adds
     * its own fields to it.
     */
    private JSONObject createRequest() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("provider_id", session.getProviderId());
        json.put("server_token", session.getServerToken());
        json.put("request_id", orderId);
        return json;
    }

    private void changeStatus(final int deliveryStatus) {
        AppUtils.showProgressDialog(this, false);
        JSONObject json = new JSONObject();
        try {
            // If createRequest throws, json stays the empty object created above. If only the
            // delivery_status put fails, it keeps the three base fields.
            json = createRequest();
            json.put("delivery_status", deliveryStatus);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiClient.getClient().create(ApiInterface.class).setRequestStatus(ApiClient.toRequestBody(json))
                .enqueue(new Callback<OrderStatusResponse>() {
            @Override
            public void onResponse(Call<OrderStatusResponse> call, Response<OrderStatusResponse> response) {
                // The progress dialog is hidden and the body is read only when checkResponse
                // accepts the response.
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (!response.body().isSuccess()) {
                        AppUtils.showErrorToast(response.body().getErrorCode(), ActiveDeliveryActivity.this);
                    } else if (deliveryStatus == 25) {
                        openInvoice();
                    } else {
                        // The reload brings back the new status, and showOrder then moves the
                        // button to the following step.
                        loadOrder(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderStatusResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });
    }

    private void showCancelConfirmation() {
        // The dialog title is the cancel button's current text, so it reads Reject or Cancel as
        // showOrder set it. The left button only dismisses, and the right one (OK) cancels.
        new CustomAlertDialog(this, cancelButton.getText().toString(), getString(R.string.msg_are_you_sure),
                getString(R.string.text_cancel), getString(R.string.text_ok)) {
            @Override
            public void onLeftClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                // The request starts before the dialog closes, and its callback needs no dialog
                // state.
                cancelDelivery();
                dismiss();
            }
        }.show();
    }

    /**
     * Rejects a new order or cancels an accepted one with status 111, then leaves the screen.
     */
    private void cancelDelivery() {
        AppUtils.showProgressDialog(this, false);
        JSONObject json = new JSONObject();
        try {
            json = createRequest();
            // Rejecting and cancelling both send 111, and the server gets the same body in either
            // case.
            json.put("delivery_status", 111);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiClient.getClient().create(ApiInterface.class).rejectOrCancelDelivery(ApiClient.toRequestBody(json))
                .enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        // Once the server accepts, the order is no longer this screen's to show,
                        // so it closes with the back animation.
                        onBackPressed();
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), ActiveDeliveryActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });
    }

    /**
     * Fetches the completed order's invoice, stores its currency in CurrentOrder and opens
     * CompleteOrderActivity at the invoice with the payment and the customer.
     */
    private void openInvoice() {
        AppUtils.showProgressDialog(this, false);
        JSONObject json = new JSONObject();
        try {
            json = createRequest();
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiClient.getClient().create(ApiInterface.class).getInvoice(ApiClient.toRequestBody(json))
                .enqueue(new Callback<InvoiceResponse>() {
            @Override
            public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        // The currency goes into the CurrentOrder singleton rather than into the
                        // bundle below.
                        CurrentOrder.getInstance().setCurrency(response.body().getCurrency());
                        // Here order is the one showOrder stored. The invoice path starts only
                        // from a status-button click, which requires a non-null order.
                        UserDetail userDetail = new UserDetail();
                        userDetail.setUserFirstName(order.getUserFirstName());
                        userDetail.setUserLastName(order.getUserLastName());
                        userDetail.setUserImage(order.getUserImage());
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("GO_TO_INVOICE", true);
                        bundle.putParcelable("ORDER_PAYMENT", response.body().getOrderPayment());
                        bundle.putString("PAYMENT", response.body().getPayment());
                        bundle.putParcelable("USER_DETAIL", userDetail);
                        bundle.putString("request_id", orderId);
                        Intent intent = new Intent(ActiveDeliveryActivity.this, CompleteOrderActivity.class);
                        intent.putExtra("BUNDLE", bundle);
                        // This extra goes on the Intent itself, outside BUNDLE, alongside the
                        // invoice data.
                        intent.putExtra("BACK_TO_ACTIVE_DELIVERY", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        // finish removes this screen, so back from CompleteOrderActivity does not
                        // return to the completed order.
                        finish();
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), ActiveDeliveryActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This slide runs opposite to the one openInvoice uses when it moves forward.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
