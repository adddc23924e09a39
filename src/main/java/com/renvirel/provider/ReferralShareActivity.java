/*
 * Shows the provider's wallet balance and referral code, both read from the session when the
 * screen is created, and lets the provider share the code. Sharing sends a plain-text message
 * through the system app chooser.
 */
package com.renvirel.provider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvirel.provider.component.CustomFontButton;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.CustomFontTextViewTitle;
import com.renvirel.provider.utils.AppUtils;

public class ReferralShareActivity extends BaseActivity {

    private CustomFontTextView walletAmountText;
    private CustomFontTextViewTitle referralCodeText;
    private CustomFontButton shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_share);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_share));
        initViews();
        setListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShareReferral:
                shareReferralCode();
                break;
        }
    }

    /**
     * Plays the slide-right exit animation whether the user leaves by the system back key or by
     * the toolbar back icon, which calls onBackPressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void initViews() {
        walletAmountText = (CustomFontTextView) findViewById(R.id.tvWalletAmount);
        referralCodeText = (CustomFontTextViewTitle) findViewById(R.id.tvReferralCode);
        shareButton = (CustomFontButton) findViewById(R.id.btnShareReferral);

        // The two section labels are styled in code through AppUtils rather than by their layout
        // alone.
        AppUtils.applyTextStyle(this, findViewById(R.id.tvWallet));
        AppUtils.applyTextStyle(this, findViewById(R.id.tvShare));
        // The balance is formatted with the shared price formatter, followed by a space and the
        // session's currency code.
        walletAmountText.setText(apiHelper.priceFormat.format(session.getWalletAmount())
                + " " + session.getWalletCurrencyCode());
        referralCodeText.setText(session.getReferralCode());
    }

    protected void setListeners() {
        shareButton.setOnClickListener(this);
    }

    private void shareReferralCode() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The shared text is the localized invitation message, a space, and the referral code.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.msg_use_referral_code) + " " + session.getReferralCode());
        // createChooser makes the system list the apps that can receive the text every time,
        // instead of using a saved default app.
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.msg_share_referral)));
    }
}
