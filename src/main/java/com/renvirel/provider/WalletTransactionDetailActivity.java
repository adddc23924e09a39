/*
 * Shows one wallet withdrawal request read from the "BUNDLE" parcelable extra. onCreate sets the
 * layout, builds the toolbar, looks up the views and then fills them. The title comes from the
 * numeric status, and amounts go through the parser's price format with the admin currency code
 * appended. The creation time is parsed as UTC and shown as a short date and a 12-hour time. The
 * screen is read-only: the click handler and listener hook are empty.
 */
package com.renvirel.provider;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.models.datamodels.WalletRequestDetail;
import com.renvirel.provider.parser.ResponseParser;
import com.renvirel.provider.utils.Logger;

import java.text.ParseException;
import java.util.Date;

public class WalletTransactionDetailActivity extends BaseActivity {

    private CustomFontTextView withdrawalIdView;
    private CustomFontTextView transactionDateView;
    private CustomFontTextView transactionTimeView;
    private CustomFontTextViewTitle modeView;
    private WalletRequestDetail walletDetail;
    private CustomFontTextViewTitle totalAmountView;
    private CustomFontTextViewTitle requestAmountView;
    private CustomFontTextViewTitle approvedAmountView;


    /**
     * Maps the status codes 1 to 5 to localized labels, and any other value, 0 included, gives
     * "NA".
     */
    private String statusToText(int status) {
        switch (status) {
            case 1:
                return getResources().getString(R.string.text_wallet_status_created);
            case 2:
                return getResources().getString(R.string.text_wallet_status_accepted);
            case 3:
                return getResources().getString(R.string.text_wallet_status_transferred);
            case 4:
                return getResources().getString(R.string.text_wallet_status_completed);
            case 5:
                return getResources().getString(R.string.text_wallet_status_cancelled);
            default:
                return "NA";
        }
    }

    private void showDetails() {
        // Without extras the views keep their layout defaults and the title is not set.
        if (getIntent().getExtras() != null) {
            walletDetail = getIntent().getExtras().getParcelable("BUNDLE");
            setToolbarTitle(statusToText(walletDetail.getWalletStatus()));
            // The approved amount is shown as is. The total shows the after-total only when the
            // status is 4, and otherwise the total wallet amount.
            approvedAmountView.setText(apiHelper.priceFormat.format(walletDetail.getApprovedRequestedWalletAmount())
                    + " " + walletDetail.getAdminCurrencyCode());
            // status 4 is completed, 3 is transferred
            totalAmountView.setText(apiHelper.priceFormat.format(walletDetail.getWalletStatus() == 4 ?
                    walletDetail.getAfterTotalWalletAmount() : walletDetail.getTotalWalletAmount())
                    + " " + walletDetail.getAdminCurrencyCode());
            // For status 3 or 4 this shows the approved amount, and otherwise the originally
            // requested one. For example, status 2 shows the requested amount.
            requestAmountView.setText(apiHelper.priceFormat.format(
                    walletDetail.getWalletStatus() == 4 ||
                            walletDetail.getWalletStatus() == 3 ?
                            walletDetail.getApprovedRequestedWalletAmount() :
                            walletDetail.getRequestedWalletAmount()) + " " + walletDetail.getAdminCurrencyCode());
            withdrawalIdView.setText(getResources().getString(R.string.text_id)
                    + " " + walletDetail.getUniqueId());

            // createdAt is parsed with the UTC format. On a ParseException only the error is
            // logged and the date and time views stay unchanged.
            try {
                Date date = ResponseParser.getInstance().utcDateTimeFormat
                        .parse(walletDetail.getCreatedAt());
                transactionDateView.setText(
                        ResponseParser.getInstance().shortDateFormat.format(date));
                transactionTimeView.setText(
                        ResponseParser.getInstance().time12hFormat.format(date));
            } catch (ParseException e) {
                Logger.logError(WalletDetailActivity.class.getName(), e);
            }

            // The icon is set at the start side, so it sits on the left in left-to-right layouts
            // and on the right in right-to-left ones.
            if (walletDetail.isPaymentModeCash()) {
                modeView.setText(getResources().getString(R.string.text_cash_payment));
                modeView.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_cash_2), null, null, null);
            } else {
                modeView.setText(getResources().getString(R.string.text_bank_payment));
                modeView.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_bank_building_24dp), null, null, null);
            }
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    /**
     * The ids must exist in activity_wallet_trans_detail, or showDetails hits a null view.
     */
    protected void initViews() {
        totalAmountView = (CustomFontTextViewTitle) findViewById(R.id.tvTotalWalletAmount);
        requestAmountView = (CustomFontTextViewTitle) findViewById(R.id.tvWalletRequestAmount);
        approvedAmountView = (CustomFontTextViewTitle) findViewById(R.id.tvApproveByAdmin);
        withdrawalIdView = (CustomFontTextView) findViewById(R.id.tvWithdrawalID);
        transactionDateView = (CustomFontTextView) findViewById(R.id.tvTransactionDate);
        transactionTimeView = (CustomFontTextView) findViewById(R.id.tvTransactionTime);
        modeView = (CustomFontTextViewTitle) findViewById(R.id.tvMode);
    }

    protected void setViewListener() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide-in used to open screens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupToolbar must come after setContentView and before showDetails, because
        // setToolbarTitle writes to titleView.
        setContentView(R.layout.activity_wallet_trans_detail);
        setupToolbar();
        initViews();
        setViewListener();
        showDetails();
    }
}
