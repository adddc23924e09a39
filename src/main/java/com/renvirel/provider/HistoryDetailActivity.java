/*
 * Loads one past order from the server by the order_id extra, then fills the store header,
 * customer name, product list and invoice, and shows the rating buttons only for delivery status
 * 25. onCreate looks up the views before the request is sent, because the response callback writes
 * straight into them. showOrderDetail stores the user and store details in fields, and onClick
 * reads them to pick what the feedback page rates. Until a successful response has been shown,
 * those fields stay null.
 */
package com.renvirel.provider;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renvirel.provider.adapter.InvoiceAdapter;
import com.renvirel.provider.adapter.StoreProductAdapter;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.models.datamodels.StoreDetail;
import com.renvirel.provider.models.datamodels.UserDetail;
import com.renvirel.provider.models.responsemodels.OrderDetailResponse;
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
 * One past order (extra order_id): its store, customer, products and invoice. A completed order
 * (status 25) can then be rated, the customer or the store, through CompleteOrderActivity's
 * feedback page.
 */
public class HistoryDetailActivity extends BaseActivity {

    /**
     * Log tag for both JSON building errors and network failures.
     */
    public static final String TAG = HistoryDetailActivity.class.getName();

    private ImageView storeImage;
    private CustomFontTextViewTitle storeNameView;
    private CustomFontTextView customerNameView;
    private RecyclerView productsRecyclerView, invoiceRecyclerView;
    private View feedbackLayout;
    /**
     * Sent as order_id in the request body, and passed on as request_id to the feedback page.
     */
    private String orderId;
    /**
     * Set only by showOrderDetail. onClick passes them on, one of the two each time.
     */
    private UserDetail userDetail;
    private StoreDetail storeDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        setupToolbar();
        // Must run before loadOrderDetail, because the callback sets text and adapters on these
        // views and the recycler views need their layout managers first.
        initViews();
        initListeners();
        // Read before loadOrderDetail, which puts it into the request JSON.
        orderId = getIntent().getStringExtra("order_id");
        loadOrderDetail();
    }

    protected void initViews() {
        storeImage = (ImageView) findViewById(R.id.ivStoreImage);
        storeNameView = (CustomFontTextViewTitle) findViewById(R.id.tvStoreName);
        customerNameView = (CustomFontTextView) findViewById(R.id.tvCustomerName);
        productsRecyclerView = (RecyclerView) findViewById(R.id.rcvOrderProducts);
        invoiceRecyclerView = (RecyclerView) findViewById(R.id.rcvInvoice);
        feedbackLayout = findViewById(R.id.llFeedback);
        productsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        invoiceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    protected void initListeners() {
        findViewById(R.id.btnRateCustomer).setOnClickListener(this);
        findViewById(R.id.btnRateStore).setOnClickListener(this);
    }

    private void loadOrderDetail() {
        // The dialog is hidden in onFailure, or in onResponse once apiHelper.checkResponse accepts
        // the response.
        AppUtils.showProgressDialog(this, false);
        JSONObject json = new JSONObject();
        // A JSONException is only logged, and the request still goes out with whichever keys were
        // already put.
        try {
            json.put("provider_id", session.getProviderId());
            json.put("server_token", session.getServerToken());
            json.put("order_id", orderId);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        // Retrofit runs the call off the main thread and delivers both callbacks on the main
        // thread, so they may touch the views.
        ApiClient.getClient().create(ApiInterface.class).getOrderDetail(ApiClient.toRequestBody(json))
                .enqueue(new Callback<OrderDetailResponse>() {
            @Override
            public void onResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                // The body is read only after apiHelper.checkResponse accepts the response.
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    // On success false, an error toast is shown for the server's error code and
                    // the screen keeps its layout defaults.
                    if (response.body().isSuccess()) {
                        showOrderDetail(response.body());
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), HistoryDetailActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderDetailResponse> call, Throwable t) {
                // A network failure is logged, with no message shown on screen.
                AppUtils.hideProgressDialog();
                Logger.logError(TAG, t);
            }
        });
    }

    private void showOrderDetail(OrderDetailResponse detail) {
        // For example, unique id 1042 gives the title text_order_number followed by " #1042".
        setToolbarTitle(getString(R.string.text_order_number) + " #" + detail.getUniqueId());
        storeDetail = detail.getStoreDetail();
        userDetail = detail.getUserDetail();
        storeNameView.setText(storeDetail.getName());
        customerNameView.setText(userDetail.getUserFirstName() + " " + userDetail.getUserLastName());
        // The URL is plain concatenation of the session's image base and the store's image path.
        ImageRequest<Drawable> request = ImageLoader.with(this).load(session.getImageBaseUrl() + storeDetail.getImageUrl());
        // The same placeholder shows while loading and replaces an image that fails to load.
        request.placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
        request.error(ResourcesCompat.getDrawable(getResources(), R.drawable.placeholder, null));
        request.into(storeImage);
        productsRecyclerView.setAdapter(new StoreProductAdapter(this, detail.getOrderDetails(), detail.getCurrency(), false));
        // The invoice rows read the currency from CurrentOrder.
        CurrentOrder.getInstance().setCurrency(detail.getCurrency());
        // Built after the currency is set on CurrentOrder, which the invoice rows read.
        invoiceRecyclerView.setAdapter(new InvoiceAdapter(apiHelper.buildInvoices(detail.getOrderPayment())));
        // Only status 25 shows the rating buttons. Any other status uses GONE, so the layout takes
        // no space.
        feedbackLayout.setVisibility(detail.getDeliveryStatus() == 25 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the feedback page for the customer (store null) or for the store.
     */
    private void openFeedback(UserDetail user, StoreDetail store) {
        // The whole bundle travels to CompleteOrderActivity as the single extra BUNDLE.
        Bundle bundle = new Bundle();
        bundle.putBoolean("GO_TO_INVOICE", false);
        bundle.putString("request_id", orderId);
        // Exactly one of user and store is non-null here, as onClick passes them.
        bundle.putParcelable("USER_DETAIL", user);
        bundle.putParcelable("STORE_DETAIL", store);
        Intent intent = new Intent(this, CompleteOrderActivity.class);
        intent.putExtra("BUNDLE", bundle);
        startActivity(intent);
        // Slides in from the right, mirrored by the slide back in onBackPressed.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View view) {
        // Rate customer passes only userDetail, and rate store passes only storeDetail.
        switch (view.getId()) {
            case R.id.btnRateCustomer:
                openFeedback(userDetail, null);
                break;
            case R.id.btnRateStore:
                openFeedback(null, storeDetail);
                break;
        }
    }

    @Override
    protected void onBackClicked() {
        // The toolbar back button goes through onBackPressed so it gets the same exit animation.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the entry slide, leaving toward the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
