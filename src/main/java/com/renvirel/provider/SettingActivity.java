/*
 * Lets the user change settings kept in the session: three notification sound toggles and the app
 * language. onCreate builds the toolbar and then calls initViews, which checks each switch to
 * match its stored session flag. Only after that does initListeners attach the change listener, so
 * later toggles are written straight back to the session. showCurrentLanguage puts the stored
 * language's name on the label. Picking a different language in the dialog stores the new code and
 * restarts the app's task.
 */
package com.renvirel.provider;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.renvirel.provider.component.CountryCodeDialog;
import com.renvirel.provider.component.CustomFontTextView;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    CustomFontTextView languageLabel;
    SwitchCompat newOrderSoundSwitch, pickUpPointSoundSwitch, pushSoundSwitch;
    /**
     * Kept in a field so a second tap on the language row while the dialog is open does not create
     * another one.
     */
    CountryCodeDialog languageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_settings));
        initViews();
        // Must run after initViews. The setChecked calls there happen before any listener is
        // attached, so loading the saved states does not write them back to the session.
        initListeners();
        showCurrentLanguage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLanguage:
                showLanguageDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    protected void initViews() {
        languageLabel = (CustomFontTextView) findViewById(R.id.tvLanguage);
        newOrderSoundSwitch = (SwitchCompat) findViewById(R.id.switchNewOrderSound);
        pickUpPointSoundSwitch = (SwitchCompat) findViewById(R.id.switchOrderPickUpPointSound);
        pushSoundSwitch = (SwitchCompat) findViewById(R.id.switchPushNotificationSound);
        newOrderSoundSwitch.setChecked(session.isNewOrderSoundOn());
        pickUpPointSoundSwitch.setChecked(session.isPickUpSoundOn());
        pushSoundSwitch.setChecked(session.isPushNotificationSoundOn());
        findViewById(R.id.llLanguage).setOnClickListener(this);
    }

    protected void initListeners() {
        newOrderSoundSwitch.setOnCheckedChangeListener(this);
        pickUpPointSoundSwitch.setOnCheckedChangeListener(this);
        pushSoundSwitch.setOnCheckedChangeListener(this);
    }

    private void showLanguageDialog() {
        // Ignores the tap if the dialog from an earlier tap is still on screen.
        if (languageDialog != null && languageDialog.isShowing())
            return;
        languageDialog = new CountryCodeDialog(this) {
            @Override
            public void onLanguageSelected(String name, String code) {
                languageLabel.setText(name);
                // Only a real change stores the code, closes this task's activities with
                // finishAffinity and calls openSplash. Picking the current language only updates
                // the label and closes the dialog.
                if (!TextUtils.equals(session.getLanguageCode(), code)) {
                    session.setLanguageCode(code);
                    finishAffinity();
                    openSplash();
                }
                dismiss();
            }
        };
        languageDialog.show();
    }

    private void showCurrentLanguage() {
        // language_code and language_name are read as parallel arrays, so index i of one matches
        // index i of the other. If the stored code matches no entry, the label keeps its layout
        // text.
        TypedArray languageCode = getResources().obtainTypedArray(R.array.language_code);
        TypedArray languageName = getResources().obtainTypedArray(R.array.language_name);
        int size = languageCode.length();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(session.getLanguageCode(), languageCode.getString(i))) {
                languageLabel.setText(languageName.getString(i));
                break;
            }
        }
        // Both TypedArrays are released once the lookup is done, whether or not a match was found.
        languageCode.recycle();
        languageName.recycle();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch is matched by its view id and writes its own session flag at once, so there
        // is no separate save step.
        switch (compoundButton.getId()) {
            case R.id.switchNewOrderSound:
                session.putNewOrderSoundOn(isChecked);
                break;
            case R.id.switchOrderPickUpPointSound:
                session.putPickUpSoundOn(isChecked);
                break;
            case R.id.switchPushNotificationSound:
                session.putPushNotificationSoundOn(isChecked);
                break;
            default:
                break;
        }
    }
}
