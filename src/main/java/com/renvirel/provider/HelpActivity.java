/*
 * Shows contact and legal options: the phone and mail rows respond to taps, and the terms and
 * policy texts become clickable links built from URLs held in the session. onCreate must call
 * initViews before setListeners, because the listeners are attached to the views that initViews
 * looks up. Taps on either row go to onClick, which picks the action by view id.
 */
package com.renvirel.provider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;

import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.utils.AppUtils;

/*This help activity lets the user make a call, send a mail and open the terms and privacy policy links
 */
public class HelpActivity extends BaseActivity {

    private CustomFontTextView policyText, termsText;
    private LinearLayout callLayout, mailLayout;

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void initViews() {
        callLayout = (LinearLayout) findViewById(R.id.llCall);
        mailLayout = (LinearLayout) findViewById(R.id.llMail);
        termsText = (CustomFontTextView) findViewById(R.id.tvTandC);
        policyText = (CustomFontTextView) findViewById(R.id.tvPolicy);

        // The text is wrapped in an HTML anchor so the stored URL is the link target and the
        // string resource is its visible label. Without the movement method set next, the link
        // would show but not respond to taps.
        termsText.setText(AppUtils.fromHtml("<a href=\"" + session.getTermsUrl() + "\">" +
                getResources().getString(R.string.text_t_and_c) + "</a>"));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        policyText.setText(AppUtils.fromHtml("<a href=\"" + session.getPolicyUrl() + "\">" +
                getResources().getString(R.string.text_policy) + "</a>"));
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void openDialer() {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + session.getContactPhone()));
        startActivity(intent);
    }

    protected void setListeners() {
        callLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_help));
        initViews();
        setListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view match no case and do nothing.
        switch (view.getId()) {
            case R.id.llCall:
                openDialer();
                break;
            case R.id.llMail:
                openMailApp();
                break;
        }
    }
}
