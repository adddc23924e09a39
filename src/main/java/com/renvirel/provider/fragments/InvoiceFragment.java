/*
 * Shows the bill for the current request and lets the provider confirm it. Once the activity
 * exists, it draws the OrderPayment that CompleteOrderActivity already holds, or, if there is
 * none, fetches the invoice from the server and draws that. Drawing fills a RecyclerView with the
 * lines apiHelper builds, fills the prebuilt time, distance and payment rows by child index, and
 * sets the total and a payment message. The submit button tells the server that the invoice was
 * shown, and a successful reply moves the activity to feedback. The orderPayment field, the
 * activity's paymentType and the currency in CurrentOrder are shared state, and each must be set
 * before the drawing methods read it.
 */
package com.renvirel.provider.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvirel.provider.CompleteOrderActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.adapter.InvoiceAdapter;
import com.renvirel.provider.component.CustomFontButton;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.models.datamodels.InvoicePayment;
import com.renvirel.provider.models.datamodels.OrderPayment;
import com.renvirel.provider.models.responsemodels.InvoiceResponse;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.models.singleton.CurrentOrder;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To handle user events for generate bill steps
 */
public class InvoiceFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set in onCreate. Every later step reads the session, apiHelper, request id
     * and cached payment data through it.
     */
    private CompleteOrderActivity activity;
    private LinearLayout distanceContainer;
    private LinearLayout paymentContainer;
    private CustomFontTextViewTitle totalView;
    private CustomFontButton submitButton;
    private RecyclerView recyclerView;
    /**
     * The payment breakdown being drawn, taken from the activity or from the invoice reply.
     * setupRecycler and the populate methods dereference it, so it must be non-null before any of
     * them runs.
     */
    private OrderPayment orderPayment;
    private CustomFontTextView messageView;



    public InvoiceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than CompleteOrderActivity.
        activity = (CompleteOrderActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_invoice, container, false);
        // Both containers hold rows that the populate methods fill by child position, so the child
        // order in the layout decides which value lands in which row.
        distanceContainer = (LinearLayout) view.findViewById(R.id.llInvoiceDistance);
        paymentContainer = (LinearLayout) view.findViewById(R.id.llInvoicePayment);
        submitButton = (CustomFontButton) view.findViewById(R.id.btnInvoiceSubmit);
        totalView = (CustomFontTextViewTitle) view.findViewById(R.id.tvOderTotal);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcvInvoice);
        messageView = (CustomFontTextView) view.findViewById(R.id.tvInvoiceMsg);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        submitButton.setOnClickListener(this);
        orderPayment = activity.orderPayment;
        // With a cached payment everything is drawn at once. Otherwise all drawing waits for the
        // network reply in loadInvoice.
        if (orderPayment != null) {
            setupRecycler();
            populateDistanceRows();
            populatePaymentRows();
            // When backToActiveDelivery is true the label is drawn as unpaid, so a cash order
            // shows the pay-cash message. When it is false the order is treated as paid and the
            // other message appears.
            updatePaymentLabel(!activity.backToActiveDelivery);
        }else {
            loadInvoice(activity.requestId);
        }
        // The submit button stays visible when either order or userDetail is set on the activity.
        // It is hidden only when both are null.
        if (activity.order != null || activity.userDetail != null) {
        }
        else
        {
            submitButton.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the invoice for the request and draws it on success. A failed call closes the
     * progress dialog and is logged.
     */
    private void loadInvoice(final String requestId) {
        //loading invoice from api
        AppUtils.showProgressDialog(activity, false);
        JSONObject object = new JSONObject();
        // If a put throws, the error is only logged and the request is still sent with the keys
        // added so far.
        try {
            object.put("server_token", activity.session.getServerToken());
            object.put("provider_id", activity.session.getProviderId());
            object.put("request_id", requestId);
        } catch (JSONException e) {
            Logger.logError(InvoiceFragment.class.getName(), e);
        }
        ApiClient.getClient().create(ApiInterface.class)
                .getInvoice(ApiClient.toRequestBody(object)).enqueue(new Callback<InvoiceResponse>() {
            @Override
            public void onResponse(Call<InvoiceResponse> call,
                             Response<InvoiceResponse> response) {
                AppUtils.hideProgressDialog();
                // When checkResponse rejects the reply, nothing is drawn and the invoice stays
                // empty. The progress dialog has already been hidden on the line above.
                if (!activity.apiHelper.checkResponse(response)) return;
                if (response.body().isSuccess()) {
                    // Payment type and currency are stored before any drawing, because
                    // populateDistanceRows reads activity.paymentType and populatePaymentRows
                    // reads the currency from CurrentOrder.
                    activity.paymentType = response.body().getPayment();
                    orderPayment = response.body().getOrderPayment();
                    CurrentOrder.getInstance().setCurrency(response.body().getCurrency());
                    setupRecycler();
                    populateDistanceRows();
                    populatePaymentRows();
                    // An invoice loaded from the server is always labelled as unpaid, so a cash
                    // order gets the pay-cash message.
                    updatePaymentLabel(false);
                }else {
                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("INVOICE_FRAGMENT", t);
            }
        });
    }

    /**
     * Tells the server the provider has shown the invoice for this request. Only a successful
     * reply moves the activity on through showFeedbackFragment().
     */
    private void markInvoiceShown(final String requestId) {
        //mark invoice of order id on server
        AppUtils.showProgressDialog(activity, false);
        JSONObject object = new JSONObject();
        try {
            object.put("server_token", activity.session.getServerToken());
            object.put("provider_id", activity.session.getProviderId());
            object.put("request_id", requestId);
            // This flag is the only key this request adds beyond those sent by loadInvoice.
            object.put("is_provider_show_invoice", true);
        } catch (JSONException e) {
            Logger.logError(InvoiceFragment.class.getName(), e);
        }
        ApiClient.getClient().create(ApiInterface.class)
                .setShowInvoice(ApiClient.toRequestBody(object)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call,
                             Response<IsSuccessResponse> response) {
                AppUtils.hideProgressDialog();
                if (!activity.apiHelper.checkResponse(response)) return;
                if (response.body().isSuccess()) {
                   // This is the only path that moves the flow forward. An error code or a failed
                   // call leaves the provider on the invoice, where submit can be pressed again.
                   activity.showFeedbackFragment();
                }else {
                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("INVOICE_FRAGMENT", t);
            }
        });
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The list lines come from apiHelper.buildInvoices and are separate from the fixed rows
        // that the populate methods fill.
        recyclerView.setAdapter(new InvoiceAdapter(activity.apiHelper.buildInvoices(orderPayment)));
    }

    private void populateDistanceRows() {
        // The unit text is appended straight after the number. For example, a distance of 12.5 in
        // miles becomes priceFormat's text for 12.5 followed by the mile string.
        String unit = orderPayment.isDistanceUnitMile() ? getResources().getString(R.string.unit_mile) : getResources().getString(R.string.unit_km);
        List<InvoicePayment> list = new ArrayList<>();
        list.add(createPaymentItem(getResources().getString(R.string.text_time_h_m), AppUtils.formatDuration(orderPayment.getTotalTime()),
                R.drawable.ic_wall_clock));
        list.add(createPaymentItem(getResources().getString(R.string.text_distance), formatDistance(orderPayment.getTotalDistance(), unit),
                R.drawable.ic_route));
        // The pay row shows activity.paymentType as its value. Its icon is chosen by the cash
        // flag, not by that text.
        list.add(createPaymentItem(getResources().getString(R.string.text_pay), activity.paymentType,
                orderPayment.isPaymentModeCash() ? R.drawable.ic_cash : R.drawable.ic_credit_card));

        // List item i goes into child i, so time, distance and pay fill children 0, 1 and 2. Each
        // child must be a LinearLayout holding an ImageView at 0 and a LinearLayout at 1 with a
        // title view and a value view; otherwise getChildAt or a cast fails.
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            LinearLayout container = (LinearLayout) distanceContainer.getChildAt(i);
            ImageView imageView = (ImageView) container.getChildAt(0);
            // AppCompatResources loads the icon so that vector drawables also resolve on older
            // platform versions.
            imageView.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(activity, list.get(i).getImageId()));
            LinearLayout textLayout = (LinearLayout) container.getChildAt(1);
            CustomFontTextView textView = (CustomFontTextView) textLayout.getChildAt(0);
            textView.setText(list.get(i).getTitle());
            CustomFontTextView valueView = (CustomFontTextView) textLayout.getChildAt(1);
            valueView.setText(list.get(i).getValue());
        }
    }

    private void populatePaymentRows() {
        String currency = CurrentOrder.getInstance().getCurrency();
        List<InvoicePayment> list = new ArrayList<>();
        list.add(createPaymentItem(getResources().getString(R.string.text_wallet), formatPrice(currency, orderPayment.getWalletPayment()),
                R.drawable.ic_wallet));
        // Exactly one of the cash and card rows follows the wallet row, chosen by payment mode.
        // The list therefore holds two items, or three when a promo applies.
        if (orderPayment.isPaymentModeCash()) {
            list.add(createPaymentItem(getResources().getString(R.string.text_cash),
                    formatPrice(currency, orderPayment.getCashPayment()), R.drawable.ic_cash));
        } else {
            list.add(createPaymentItem(getResources().getString(R.string.text_card),
                    formatPrice(currency, orderPayment.getCardPayment()), R.drawable.ic_credit_card));
        }
        // A promo amount of zero or less gets no row.
        if (orderPayment.getPromoPayment() > 0) {
            // the layout has no row for the promo, so one is added
            LayoutInflater inflater = LayoutInflater.from(activity);
            // The inflated row is appended after the existing children, so it sits at index 2, the
            // same position the promo item takes in the list.
            paymentContainer.addView(inflater.inflate(R.layout.layout_invoice_item, null));
            list.add(createPaymentItem(getResources().getString(R.string.text_promo),
                    formatPrice(currency, orderPayment.getPromoPayment()), R.drawable.ic_promo_code));
        }

        final int size = list.size();
        for (int i = 0; i < size; i++) {
            LinearLayout container = (LinearLayout) paymentContainer.getChildAt(i);
            ImageView imageView = (ImageView) container.getChildAt(0);
            imageView.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(activity, list.get(i).getImageId()));
            LinearLayout textLayout = (LinearLayout) container.getChildAt(1);
            CustomFontTextView textView = (CustomFontTextView) textLayout.getChildAt(0);
            textView.setText(list.get(i).getTitle());
            CustomFontTextView valueView = (CustomFontTextView) textLayout.getChildAt(1);
            valueView.setText(list.get(i).getValue());
        }
        // The total uses the same currency-prefix format that formatPrice gives the rows.
        totalView.setText(currency + activity.apiHelper.priceFormat.format(orderPayment.getTotal()));
    }

    private void updatePaymentLabel(boolean isPaid) {
        // A cash order that is not marked paid shows the pay-cash message. A card order, or a cash
        // order marked paid, shows the other message.
        if (orderPayment.isPaymentModeCash() && !isPaid) {
            messageView.setText(getResources().getString(R.string.msg_pay_cash));
        } else {
            messageView.setText(getResources().getString(R.string.msg_pay_other));
        }
    }

    private String formatDistance(Double distance, String unit) {
        // The unit is appended after the number with no separator added here.
        return activity.apiHelper.priceFormat.format(distance) + unit;
    }

    private String formatPrice(String currency, Double value) {
        // The currency is prefixed with no separator. For example, "$" and 4.0 give "$" followed
        // by priceFormat's text for 4.0.
        return currency + activity.apiHelper.priceFormat.format(value);
    }

    private InvoicePayment createPaymentItem(String title, String value, int imageId) {
        InvoicePayment invoicePayment = new InvoicePayment();
        invoicePayment.setTitle(title);
        invoicePayment.setValue(value);
        invoicePayment.setImageId(imageId);
        return invoicePayment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnInvoiceSubmit:
                // The request id is read from the activity at click time.
                markInvoiceShown(activity.requestId);
                break;
        }
    }
}
