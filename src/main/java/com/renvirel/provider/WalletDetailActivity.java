/*
 * Shows a WalletHistory parcelable taken from the intent extras, with no network call. It formats
 * its creation time into local date and time with apiHelper's formats. The amount is signed and
 * coloured by wallet status. initViews must run before showDetails, which writes into the views.
 */
package com.renvirel.provider;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.renvirel.provider.adapter.WalletHistoryAdapter;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.models.datamodels.WalletHistory;
import com.renvirel.provider.utils.Logger;

import java.text.ParseException;
import java.util.Date;

/**
 * Shows one wallet history entry (extra BUNDLE): its reason as the title, id, date, time and the
 * signed amount, as WalletTransactionDetailActivity does for a withdrawal request.
 */
public class WalletDetailActivity extends BaseActivity {

    /**
     * Shows the text_id string, a space, then the entry's unique id.
     */
    private CustomFontTextView historyIdView;
    private CustomFontTextView dateView;
    private CustomFontTextView timeView;
    private CustomFontTextViewTitle amountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        setupToolbar();
        initViews();
        showDetails();
    }

    protected void initViews() {
        historyIdView = (CustomFontTextView) findViewById(R.id.tvWithdrawalID);
        dateView = (CustomFontTextView) findViewById(R.id.tvTransactionDate);
        timeView = (CustomFontTextView) findViewById(R.id.tvTransactionTime);
        amountView = (CustomFontTextViewTitle) findViewById(R.id.tvTransactionAmount);
    }

    private void showDetails() {
        // With no extras the views and title stay as the layout and toolbar set them.
        if (getIntent().getExtras() == null) {
            return;
        }
        WalletHistory history = getIntent().getExtras().getParcelable("BUNDLE");
        // Reuses WalletHistoryAdapter's label for the comment id, so the title matches the list
        // row's text.
        setToolbarTitle(WalletHistoryAdapter.getStatusLabel(getResources(), history.getWalletCommentId()));
        historyIdView.setText(getString(R.string.text_id) + " " + history.getUniqueId());
        try {
            // On a parse error only date and time stay unset; the id and amount are still shown.
            Date date = apiHelper.utcDateTimeFormat.parse(history.getCreatedAt());
            dateView.setText(apiHelper.shortDateFormat.format(date));
            timeView.setText(apiHelper.time12hFormat.format(date));
        } catch (ParseException e) {
            Logger.logError(WalletDetailActivity.class.getName(), e);
        }
        // wallet status 1: amount added (destination currency), 2: amount deducted (source currency)
        boolean added = history.getWalletStatus() == 1;
        amountView.setText((added ? "+" : "-") + apiHelper.priceFormat.format(history.getAddedWallet()) + " "
                + (added ? history.getToCurrencyCode() : history.getFromCurrencyCode()));
        amountView.setTextColor(ResourcesCompat.getColor(getResources(),
                added ? R.color.color_app_wallet_added : R.color.color_app_wallet_deduct, null));
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Nothing registers this activity as a click listener, so the body is empty.
     */
    @Override
    public void onClick(View view) {
    }
}
