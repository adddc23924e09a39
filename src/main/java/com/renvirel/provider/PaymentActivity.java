/*
 * Shows the provider's wallet balance and tops it up through a payment gateway chosen from tabs.
 * onCreate sets up the toolbar with a history icon that opens the wallet transactions, then
 * requests the gateway list for the provider's city. The response builds one tab per recognized
 * gateway id and fills in the balance. Selecting a tab picks selectedGateway by matching the tab
 * text to a gateway name. The add button opens an amount input on the first press and validates it
 * on the second, handing off to the card page. addWalletAmount sends the top-up, and
 * updateWalletAmount writes the new balance to the session and the label.
 */
package com.renvirel.provider;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvirel.provider.adapter.TabPagerAdapter;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.fragments.CreditCardsFragment;
import com.renvirel.provider.fragments.PayPalFragment;
import com.renvirel.provider.models.datamodels.PaymentGateway;
import com.renvirel.provider.models.responsemodels.PaymentGatewayResponse;
import com.renvirel.provider.models.responsemodels.WalletResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;

import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class PaymentActivity extends BaseActivity {

    public static final String TAG = PaymentActivity.class.getName();
    /**
     * Shown only in add mode; addWalletAmount reads the amount from it again when sending.
     */
    public CustomFontEditTextView walletAmountInput;
    /**
     * Null until the first successful gateway response; afterwards replaced wholesale on each
     * success.
     */
    public List<PaymentGateway> gateways;
    /**
     * Set only when a tab is selected; submitAmount does nothing while it is null.
     */
    public PaymentGateway selectedGateway;
    private TabPagerAdapter paymentPagerAdapter;
    private ViewPager paymentViewPager;
    private CustomFontTextView walletAmountText;
    private TabLayout paymentTabs;
    private ImageView withdrawalImage;
    private CustomFontTextView addWalletButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Order matters: initViews binds the views that initListeners attaches listeners
        // to, and loadPaymentGateways goes last because its response fills the tabs and the
        // balance.
        setupToolbar();
        setRightIcon(R.drawable.ic_history, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWalletTransactions();
            }
        });
        setToolbarTitle(getResources().getString(R.string.text_payments));
        initViews();
        initListeners();
        loadPaymentGateways();
    }

    /**
     * The session keeps the balance as a float; the label shows the formatted amount, a space,
     * then the currency code.
     */
    private void updateWalletAmount(double walletAmount, String currencyCode) {
        session.setWalletAmount((float) walletAmount);
        session.setWalletCurrencyCode(currencyCode);
        walletAmountText.setText(apiHelper.priceFormat.format(walletAmount) + " " + currencyCode);
    }

    private void setupPaymentTabs(ViewPager viewPager) {
        // An empty list leaves the pager without an adapter. Only the two listed gateway ids get a
        // page, and each tab is titled with the gateway name that selectGatewayByName later
        // matches.
        if (!gateways.isEmpty()) {
            paymentPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            for (PaymentGateway gateway : gateways) {
                if (TextUtils.equals(gateway.getId(), "586f7db95847c8704f537bd5")) {
                    paymentPagerAdapter.addFragment(new CreditCardsFragment(), gateway.getName());
                }
                if (TextUtils.equals(gateway.getId(), "586f7db95847c8704f537bd6")) {
                    paymentPagerAdapter.addFragment(new PayPalFragment(), gateway.getName());
                }
            }

            viewPager.setAdapter(paymentPagerAdapter);
            paymentTabs.setupWithViewPager(viewPager);
        }
    }

    /**
     * The first gateway with an equal name wins; if none matches, the previous selection stays.
     */
    private void selectGatewayByName(String name) {
        for (PaymentGateway paymentGateway : gateways) {
            if (TextUtils.equals(paymentGateway.getName(), name)) {
                selectedGateway = paymentGateway;
                break;
            }
        }
    }

    /**
     * Add mode swaps the balance label for the input and relabels the button as submit; leaving it
     * also clears any typed amount.
     */
    private void setAddWalletMode(boolean addMode) {
        if (addMode) {
            walletAmountText.setVisibility(View.GONE);
            walletAmountInput.setVisibility(View.VISIBLE);
            walletAmountInput.requestFocus();
            addWalletButton.setText(getResources().getString(R.string.text_submit));
        } else {
            walletAmountInput.getText().clear();
            walletAmountInput.setVisibility(View.GONE);
            walletAmountText.setVisibility(View.VISIBLE);
            addWalletButton.setText(getResources().getString(R.string.text_add));
        }
    }

    private void loadPaymentGateways() {
        // Shown before the request and hidden in onResponse after the apiHelper check, or in
        // onFailure.
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", session.getServerToken());
            jsonObject.put("user_id", session.getProviderId());
            jsonObject.put("type", 8);
            jsonObject.put("city_id", session.getCityId());
        } catch (JSONException e) {
            // The failure is only logged, and the request is still sent with whatever fields were
            // already put.
            Logger.logError(TAG, e);
        }
        ApiClient.getClient().create(ApiInterface.class)
                .getPaymentGateway(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<PaymentGatewayResponse>() {
            @Override
            public void onResponse(Call<PaymentGatewayResponse> call, Response<PaymentGatewayResponse> response) {
                // The progress dialog is hidden only when apiHelper accepts the response.
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    Logger.log("PAYMENT_GATEWAY", ApiClient.toJson(response.body()));
                    if (response.body().isSuccess()) {
                        // A null gateway list in the response becomes an empty list, so
                        // setupPaymentTabs adds no tabs.
                        gateways = new ArrayList<>();
                        if (response.body().getPaymentGateway() != null) {
                            gateways.addAll(response.body().getPaymentGateway());
                        }
                        setupPaymentTabs(paymentViewPager);
                        // The balance shown is refreshed only on a successful response; an error
                        // response just shows a toast.
                        updateWalletAmount(response.body().getWalletAmount(), response.body().getWalletCurrencyCode());
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentGatewayResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                // A network failure only logs the error; the tabs and balance stay as they were.
                Logger.logError(TAG, t);
            }
        });
    }

    private void openWalletTransactions() {
        startActivity(new Intent(this, WalletTransactionActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openWithdrawal() {
        startActivity(new Intent(this, WithdrawalActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void submitAmount() {
        // With no gateway selected, presses of the add button are ignored.
        if (selectedGateway != null) {
            // Two-press flow: the first press only opens the input, the second validates the typed
            // amount and acts on the selected gateway.
            if (walletAmountInput.getVisibility() == View.GONE) {
                setAddWalletMode(true);
            } else {
                if (AppUtils.isValidAmount(walletAmountInput.getText().toString())) {
                    // Branches on the literal gateway id; a switch on a String uses equals, so the
                    // ids must match exactly.
                    switch (selectedGateway.getId()) {
                        case "586f7db95847c8704f537bd5":
                            ((CreditCardsFragment) paymentPagerAdapter
                                    .getItem(paymentTabs.getSelectedTabPosition())).proceedWithDefaultCard();
                            break;
                        case "586f7db95847c8704f537bd6":
                            break;
                        case "586f7db95847c8704f537bd":
                            break;
                        case "0":
                            // A gateway with id "0" cannot take a top-up, so the user is told to
                            // pick another gateway.
                            AppUtils.showToast(getResources().getString(R.string.msg_plz_select_other_payment_gateway), this);
                            break;
                    }
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid_amount), this);
                }
            }
        }
    }

    /**
     * Rereads the amount from the input. Non-numeric text makes Double.valueOf throw before the
     * dialog or request starts, and the catch below marks the field instead. paymentGatewayId is sent as
     * payment_id.
     */
    public void addWalletAmount(String cardId, String paymentGatewayId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("server_token", session.getServerToken());
            jsonObject.put("user_id", session.getProviderId());
            jsonObject.put("type", 8);
            jsonObject.put("card_id", cardId);
            jsonObject.put("payment_id", paymentGatewayId);
            // The wallet value is parsed as a double, so text such as "12.5" is sent as the number
            // 12.5.
            jsonObject.put("wallet", Double.valueOf(walletAmountInput.getText().toString()));
            AppUtils.showProgressDialog(this, false);
            ApiClient.getClient().create(ApiInterface.class)
                    .getAddWalletAmount(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<WalletResponse>() {
                @Override
                public void onResponse(Call<WalletResponse> call, Response<WalletResponse> response) {
                    if (apiHelper.checkResponse(response)) {
                        AppUtils.hideProgressDialog();
                        if (response.body().isSuccess()) {
                            // Leaving add mode clears the input before the new balance from the
                            // response is shown.
                            setAddWalletMode(false);
                            updateWalletAmount(response.body().getWallet(), response.body().getWalletCurrencyCode());
                        } else {
                            // The error code is turned into a toast, and the input stays open with
                            // the typed amount.
                            AppUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<WalletResponse> call, Throwable t) {
                    AppUtils.hideProgressDialog();
                    Logger.logError(TAG, t);
                }
            });
        } catch (NumberFormatException e) {
            walletAmountInput.setError(getResources().getString(R.string.msg_enter_valid_amount));
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    protected void onBackClicked() {
        // The toolbar back action goes through onBackPressed so it gets the same closing animation
        // as the system back.
        onBackPressed();
    }

    protected void initViews() {
        // Both headings get the shared text style; the other lookups bind views used by the
        // listeners and the gateway response.
        withdrawalImage = (ImageView) findViewById(R.id.ivWithdrawal);
        walletAmountText = (CustomFontTextView) findViewById(R.id.tvWalletAmount);
        AppUtils.applyTextStyle(this, findViewById(R.id.tvWallet));
        AppUtils.applyTextStyle(this, findViewById(R.id.tvStoreMethod));
        paymentTabs = (TabLayout) findViewById(R.id.paymentTabsLayout);
        paymentViewPager = (ViewPager) findViewById(R.id.paymentViewpager);
        addWalletButton = (CustomFontTextView) findViewById(R.id.tvAddWalletAmount);
        walletAmountInput = (CustomFontEditTextView) findViewById(R.id.etWalletAmount);
    }

    protected void initListeners() {
        // Both clicks go to this activity's onClick, which dispatches by view id.
        withdrawalImage.setOnClickListener(this);
        addWalletButton.setOnClickListener(this);

        paymentTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab text is the gateway name set as the page title in setupPaymentTabs.
                selectGatewayByName(tab.getText().toString());
            }
        });

        walletAmountInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is handled; returning true marks the event as consumed
                // while the input leaves add mode.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    setAddWalletMode(false);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides in the reverse direction of the transition used when opening the child screens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Any other view id is ignored.
        switch (view.getId()) {
            case R.id.ivWithdrawal:
                openWithdrawal();
                break;
            case R.id.tvAddWalletAmount:
                submitAmount();
                break;
        }
    }
}
