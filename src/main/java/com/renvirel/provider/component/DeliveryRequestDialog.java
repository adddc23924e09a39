/*
 * Shows an incoming delivery request built from a push-message JSON. The provider can accept it,
 * reject it or open it, and the dialog rejects it on its own when a countdown runs out. The
 * constructor binds the views, parses the JSON into a PushDataResponse in bindPushData, then
 * starts a timer from the time argument in seconds, playing the request sound if the preference
 * allows it. Each button and the timeout pass through stopCountDown, which cancels the timer and
 * silences the sound. rejectDelivery and updateRequestStatus post the provider id, server token,
 * request id and a status code, then broadcast an order-status change.
 */
package com.renvirel.provider.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvirel.provider.ActiveDeliveryActivity;
import com.renvirel.provider.AvailableDeliveryActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.models.responsemodels.OrderStatusResponse;
import com.renvirel.provider.models.responsemodels.PushDataResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.AppInitializer;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.utils.Preferences;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryRequestDialog extends Dialog implements View.OnClickListener {

    private ImageView customerImage;
    private CustomFontTextViewTitle customerName;
    private CustomFontTextView rightButton, leftButton, statusText, remainingTimeText, deliveryDate, addressOne,
            addressTwo, orderNumberText, profitText, orderPriceText;
    private Context context;
    private PushDataResponse pushData;
    private Preferences preferences;
    private CountDownTimer countDownTimer;
    /**
     * True only between starting a timer and stopCountDown. It stops a second start from creating
     * another timer, and it makes repeated stopCountDown calls cancel the timer only once.
     */
    private boolean timerRunning;
    /**
     * Taken from the push data. A value of 2 or more switches the dialog into a summary mode with
     * no accept or reject buttons.
     */
    private int orderCount = 0;
    private Gson jsonParser;
    private String pushDataJson;
    private AppInitializer soundPlayer;
    private ResponseParser responseParser;
    private LinearLayout priceLayout, profitLayout;

    public DeliveryRequestDialog(Context context, String pushData, String time) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_delivery_request);

        jsonParser = new Gson();
        soundPlayer = AppInitializer.getInstance(context);
        pushDataJson = pushData;
        preferences = Preferences.getInstance(context);
        responseParser = ResponseParser.getInstance();

        customerImage = (ImageView) findViewById(R.id.ivCustomerImage);
        customerName = (CustomFontTextViewTitle) findViewById(R.id.tvCustomerName);
        deliveryDate = (CustomFontTextView) findViewById(R.id.tvDeliveryDate);
        addressTwo = (CustomFontTextView) findViewById(R.id.tvAddressTwo);
        addressOne = (CustomFontTextView) findViewById(R.id.tvAddressOne);
        remainingTimeText = (CustomFontTextView) findViewById(R.id.tvOrderRemainTime);

        leftButton = (CustomFontTextView) findViewById(R.id.btnDialogAlertLeft);
        rightButton = (CustomFontTextView) findViewById(R.id.btnDialogAlertRight);
        statusText = (CustomFontTextView) findViewById(R.id.tvDeliveryStatus);
        orderNumberText = (CustomFontTextView) findViewById(R.id.tvOrderNumber);
        // The underline marks the status text as a link, since tapping it opens the order screen.
        statusText.setPaintFlags(statusText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        statusText.setOnClickListener(this);

        //Price and profit
        priceLayout = (LinearLayout) findViewById(R.id.llPrice);
        profitLayout = (LinearLayout) findViewById(R.id.llProfit);
        profitText = (CustomFontTextView) findViewById(R.id.tvProfit);
        orderPriceText = (CustomFontTextView) findViewById(R.id.tvOrderPrice);

        getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Back presses and taps outside do not close the dialog, so it closes only through its
        // buttons, the timeout or an accepted status update.
        setCancelable(false);
        bindPushData();
        // time is a count of seconds as a decimal string. Any other text makes Integer.valueOf
        // throw, so construction fails. A value of zero or less starts no timer and plays no
        // sound.
        startCountDown(Integer.valueOf(time));
    }

    /**
     * Sends the reject request without dismissing the dialog, so every caller dismisses the dialog
     * itself.
     */
    private void rejectDelivery(int deliveryStatus) {
        AppUtils.showProgressDialog(context, false);

        JSONObject data = new JSONObject();
        try {
            data.put("provider_id", preferences.getProviderId());
            data.put("server_token", preferences.getServerToken());
            data.put("request_id", pushData.getRequestId());
            data.put("delivery_status", deliveryStatus);
        } catch (JSONException e) {
            Logger.logError("DIALOG_DELiVERY", e);
        }

        ApiClient.getClient().create(ApiInterface.class).rejectOrCancelDelivery(ApiClient.toRequestBody(data))
                .enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                // The broadcast is sent and the progress dialog hidden only when checkResponse
                // accepts the response. A body with success false still broadcasts, then shows the
                // server's error code as a toast.
                if (responseParser.checkResponse(response)) {

                    sendOrderStatusBroadcast();

                    AppUtils.hideProgressDialog();

                    if (!response.body().isSuccess()) {
                        AppUtils.showErrorToast(response.body().getErrorCode(), context);
                    }

                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("DIALOG_DELiVERY", t);

            }
        });

    }

    private void bindPushData() {
        // Every later read, including the request id that accept and reject send, uses this parsed
        // object.
        pushData = jsonParser.fromJson(pushDataJson, PushDataResponse.class);

        customerName.setText(pushData.getStoreName());
        try {
            // With no estimated ready time the creation date is shown. Otherwise a "pick up after"
            // label is shown, followed by the estimated time in dateTimeFormat.
            if (TextUtils.isEmpty(pushData.getEstimatedTimeForReadyOrder())) {
                Date date = responseParser.utcDateTimeFormat.parse(pushData.getCreatedAt());
                // The day number from dayOfMonthFormat is passed through AppUtils.getDayWithSuffix
                // and then followed by the month and year.
                String date_ = AppUtils.getDayWithSuffix(Integer.valueOf(responseParser.dayOfMonthFormat.format(date))) + " "
                        + responseParser.monthYearFormat.format(date);
                deliveryDate.setText(date_);
            } else {
                Date date = responseParser.utcDateTimeFormat.parse(pushData.getEstimatedTimeForReadyOrder());
                deliveryDate.setText(context.getResources().getString(R.string.text_pick_up_order_after) + " " + responseParser.dateTimeFormat.format(date));
            }
        } catch (ParseException e) {
            // If either timestamp fails to parse, the error is logged and the date view keeps its
            // previous text.
            Logger.logError("DIALOG_DELiVERY", e);
        }
        String orderNumber = context.getResources().getString(R.string.text_order_number) + " #" + pushData.getOrderUniqueId();
        orderNumberText.setText(orderNumber);
        // Only the first destination and pickup address are shown. Both lists must be non-empty,
        // or get(0) throws.
        addressTwo.setText(pushData.getDestinationAddresses().get(0).getAddress());
        addressOne.setText(pushData.getPickupAddresses().get(0).getAddress());
        // The image URL is the stored base URL with the store's image path appended directly.
        Glide.with(context).load(Preferences.getInstance(context).getImageBaseUrl() + pushData.getStoreImage()).into(customerImage);
        Logger.log("NEW_ORDER_ID", pushData.getRequestId()+"");

        orderCount = pushData.getOrderCount();
        //for single order set gone value
        profitLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.VISIBLE);

        //for set order price
        orderPriceText.setText(pushData.getCurrency() + pushData.getTotalOrderPrice());
        //for set profit amount
        profitText.setText(pushData.getCurrency() + pushData.getTotalProviderIncome());
        // Must run after orderCount is set above, because the button layout depends on it.
        updateActionButtons();
    }

    /**
     * This is the accept path, called with status 11 from onClick. The dialog is dismissed only
     * after checkResponse accepts the reply. On a network failure it stays open with its timer
     * already stopped.
     */
    private void updateRequestStatus(int status) {
        AppUtils.showProgressDialog(context, false);

        JSONObject data = new JSONObject();
        try {
            data.put("provider_id", preferences.getProviderId());
            data.put("server_token", preferences.getServerToken());
            data.put("request_id", pushData.getRequestId());
            data.put("delivery_status", status);

        } catch (JSONException e) {
            Logger.logError("ACTIVE_DELIVERY_ACTIVITY", e);
        }
        ApiClient.getClient().create(ApiInterface.class).setRequestStatus(ApiClient.toRequestBody(data))
                .enqueue(new Callback<OrderStatusResponse>() {
            @Override
            public void onResponse(Call<OrderStatusResponse> call, Response<OrderStatusResponse> response) {
                if (responseParser.checkResponse(response)) {

                    sendOrderStatusBroadcast();

                    AppUtils.hideProgressDialog();

                    if (!response.body().isSuccess()) {
                        AppUtils.showErrorToast(response.body().getErrorCode(), context);
                    }
                    dismiss();
                }
            }

            @Override
            public void onFailure(Call<OrderStatusResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("ACTIVE_DELIVERY_ACTIVITY" ,t);
            }
        });

    }

    private void sendOrderStatusBroadcast() {
        // Announces the status change as an implicit broadcast that carries no extras.
        Intent intent = new Intent("edelivery.provider.ORDER_STATUS");
        context.sendBroadcast(intent);
    }

    private void startCountDown(int time) {
        Logger.log("CountDownTimer", "Start");
        if (!timerRunning) {
            if (time > 0) {
                timerRunning = true;
                // The cast to long happens before the multiplication, so 30 seconds becomes 30000
                // ms, ticking once per 1000 ms.
                long millisInFuture = (long) time * 1000;
                // When the new-order sound is switched off, any request sound already playing is
                // stopped instead.
                if (preferences.isNewOrderSoundOn()) {
                    soundPlayer.playRequestSound();
                } else {
                    soundPlayer.stopRequestSound(context);
                }
                countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates, so 14500 ms remaining shows as "14s".
                        long sec = millisUntilFinished / 1000;
                        remainingTimeText.setText(String.valueOf(sec) + "s");
                    }

                    @Override
                    public void onFinish() {
                        // request not answered in time
                        if (timerRunning) {
                            rejectDelivery(111);
                        }
                        // Stopping before dismiss silences the sound and clears the countdown
                        // text.
                        stopCountDown();
                        dismiss();
                    }
                }.start();
            }
        }
    }

    private void stopCountDown() {
        Logger.log("CountDownTimer", "Stop");
        if (timerRunning) {
            timerRunning = false;
            countDownTimer.cancel();
            remainingTimeText.setText("");
        }
        // The sound is stopped even when no timer is running. Repeated calls from onClick, onStop
        // and onDetachedFromWindow therefore cancel the timer once but always silence the sound.
        soundPlayer.stopRequestSound(context);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching the window also ends the countdown, so no tick touches views that are no
        // longer shown.
        stopCountDown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDialogAlertLeft:
                // The timer is stopped first so that onFinish cannot send a second rejection after
                // this one.
                stopCountDown();
                rejectDelivery(111);
                dismiss();
                break;
            case R.id.btnDialogAlertRight:
                stopCountDown();
                // Dismissal waits for the server reply in updateRequestStatus, rather than
                // happening here.
                updateRequestStatus(11);
                break;
            case R.id.tvDeliveryStatus:
                stopCountDown();
                // The dialog is dismissed before the order screen starts, and no status is sent on
                // this path.
                dismiss();
                openOrderScreen();
                break;
        }
    }

    private void updateActionButtons() {
        if (orderCount >= 2) {
            rightButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            // For example, an orderCount of 3 shows the "view more" text followed by " +2",
            // counting the orders beyond the first.
            statusText.setText(context.getResources().getString(R.string.text_view_more) + " +" + (orderCount - 1));
        } else {
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            statusText.setText(context.getResources().getString(R.string.text_view_more));
        }
    }

    public void openOrderScreen() {
        Intent intent;
        // With several orders the list screen opens. With one order the active-delivery screen
        // opens for this request id.
        if (orderCount >= 2) {
            intent = new Intent(context, AvailableDeliveryActivity.class);
        } else {
            intent = new Intent(context, ActiveDeliveryActivity.class);
            intent.putExtra("order_id", pushData.getRequestId());
        }
        // CLEAR_TOP brings an existing instance of the target activity forward and finishes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Replaces pushData and orderCount from a newer push, but only the buttons and status text
     * refresh. Name, addresses, date and prices keep their first values, while a later accept or
     * reject sends the new request id.
     */
    public void updatePushData(String pushData) {
        this.pushData = jsonParser.fromJson(pushData, PushDataResponse.class);
        orderCount = this.pushData.getOrderCount();
        updateActionButtons();

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the dialog also ends the countdown and the sound.
        stopCountDown();
    }
}
