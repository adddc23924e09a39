/*
 * Handles provider sign-in. Manual login is validated against the identifier mode shown in the
 * email field's hint, and the social buttons hand off to the activity. The session's login flags
 * choose the hint and whether the social row is shown. isValid later compares the hint text with
 * string resources to choose its checks, so updateEmailHint must run before any validation. A
 * successful login, judged by apiHelper.parseProviderData, shows a toast and sends the activity
 * home. Two dialogs cover changing the app language, which restarts from the splash screen, and
 * requesting a password reset by email.
 */
package com.renvirel.provider.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvirel.provider.LoginActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.component.CountryCodeDialog;
import com.renvirel.provider.component.CustomFontButton;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.VerificationDialog;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.models.responsemodels.ProviderDataResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Login with manual, google and facebook
 */
public class LoginFragment extends Fragment implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Holds an email address or a phone number, depending on the mode shown in emailLayout's hint.
     */
    private CustomFontEditTextView emailField;
    private CustomFontEditTextView passwordField;
    private CustomFontTextView forgotPasswordText;
    private CustomFontButton loginButton;
    /**
     * The hint text here also serves as the login-mode flag that isValid reads back.
     */
    private TextInputLayout emailLayout;
    private CustomFontTextView languageText;
    private LoginActivity activity;
    /**
     * Both dialog references are kept so that a repeat tap while one is showing does not open a
     * second one.
     */
    private VerificationDialog forgotPasswordDialog;
    private CountryCodeDialog languageDialog;
    private ImageView facebookButton;
    private LinearLayout socialButtons;
    private ImageView twitterButton, googleButton;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not a LoginActivity.
        activity = (LoginActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        emailField = (CustomFontEditTextView) view.findViewById(R.id.etLoginEmail);
        passwordField = (CustomFontEditTextView) view.findViewById(R.id.etLoginPassword);
        forgotPasswordText = (CustomFontTextView) view.findViewById(R.id.tvForgotPassword);
        loginButton = (CustomFontButton) view.findViewById(R.id.btnLogin);
        emailLayout = (TextInputLayout) view.findViewById(R.id.tilEmail);
        languageText = (CustomFontTextView) view.findViewById(R.id.tvLanguage);
        facebookButton= (ImageView) view.findViewById(R.id.btnFb);
        googleButton = (ImageView) view.findViewById(R.id.btnGoogle);
        socialButtons = (LinearLayout) view.findViewById(R.id.llSocialButton);
        twitterButton = (ImageView) view.findViewById(R.id.btnTwitter);
        return view;
    }

    /**
     * Both login flags give the email-or-phone hint. Phone alone gives the phone hint. Every other
     * case, including neither flag, gives the email hint. isValid compares against these same
     * three strings.
     */
    private void updateEmailHint() {
        //update hint of email text field
        emailLayout.setHint(activity.session.isLoginByEmail() && activity.session.isLoginByPhone() ?
                getResources().getString(R.string.text_email_or_phone) :
                activity.session.isLoginByPhone() ? getResources().getString(R.string.text_phone) : getResources()
                        .getString(R.string.text_email));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadLanguage();
        // This must run before any validation, because isValid branches on the hint it sets.
        updateEmailHint();
        // The social row is hidden unless the session allows social login.
        setSocialVisible(activity.session.isLoginBySocial());
        forgotPasswordText.setOnClickListener(this);
        passwordField.setOnEditorActionListener(this);
        loginButton.setOnClickListener(this);
        languageText.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.etLoginPassword:
                // Only the Done action on the password field submits. Returning true marks the
                // action handled even when validation fails; any other action falls through to
                // false and gets its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isValid()) {
                        login("");
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Picks the identifier rule from the hint, checks the trimmed text with the platform Patterns
     * matchers, then checks the password. The first failing field gets the error and focus. If the
     * hint matches none of the three strings, error stays null and the method returns true.
     */
    protected boolean isValid() {
        String error = null;
        // check validation
        if (TextUtils.equals(emailLayout.getHint().toString(), getResources().getString(R.string.text_email_or_phone))) {
            if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()
                    || Patterns.PHONE.matcher(emailField.getText().toString().trim()).matches()) {
                error = validatePassword();
            } else {
                error = getString(R.string.msg_please_enter_valid_email_or_phone);
                emailField.setError(error);
                emailField.requestFocus();
            }
        } else if (TextUtils.equals(emailLayout.getHint().toString().trim(), getResources().getString(R.string.text_phone))) {
            if (Patterns.PHONE.matcher(emailField.getText().toString().trim()).matches()) {
                error = validatePassword();
            } else {
                error = getString(R.string.msg_please_enter_valid_phone);
                emailField.setError(error);
                emailField.requestFocus();
            }
        } else if (TextUtils.equals(emailLayout.getHint().toString().trim(), getResources().getString(R.string.text_email))) {
            if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                error = validatePassword();
            } else {
                error = getString(R.string.msg_please_enter_valid_email);
                emailField.setError(error);
                emailField.requestFocus();
            }
        }
        return TextUtils.isEmpty(error);
    }

    /**
     * Returns null when the password is acceptable. Text made only of spaces counts as empty after
     * trimming. "abc12", at 5 characters, gets the invalid-password message, while "abc123"
     * passes.
     */
    private String validatePassword() {
        //validate password edit field value
        String error = null;
        if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
            error = getString(R.string.msg_enter_password);
            passwordField.setError(error);
            passwordField.requestFocus();
        } else if (passwordField.getText().toString().trim().length() < 6) {
            error = getString(R.string.msg_please_enter_valid_password);
            passwordField.setError(error);
            passwordField.requestFocus();
        }
        return error;
    }

    /**
     * Get input params and call login api for login
     */

    public void login(String socialId) {
        //login api call and response handling
        JSONObject object = new JSONObject();
        try {
            // A non-empty socialId sends blank email and password with login_by "social". An empty
            // socialId sends the typed fields as they are, untrimmed, unlike the checks in
            // isValid.
            if (!TextUtils.isEmpty(socialId)) {
                object.put("email", "");
                object.put("password", "");
                object.put("social_id", socialId);
                object.put("login_by", "social");
            } else {
                object.put("email", emailField.getText().toString());
                object.put("password", passwordField.getText().toString());
                // This branch runs only when socialId is empty, so an empty social_id is sent.
                object.put("social_id", socialId);
                object.put("login_by", "manual");
            }
            // The device and version fields are added in both modes.
            object.put("device_type", "android");
            object.put("device_token", activity.session.getDeviceToken());
            object.put("app_version", activity.getAppVersionName());
        } catch (JSONException e) {
            Logger.logError("LOG_IN_FRAGMENT", e);
        }
        AppUtils.showProgressDialog(activity, false);
        ApiClient.getClient().create(ApiInterface.class)
                .login(ApiClient.toRequestBody(object)).enqueue(new Callback<ProviderDataResponse>() {
            @Override
            public void onResponse(Call<ProviderDataResponse> call,
                             Response<ProviderDataResponse> response) {
                // parseProviderData alone decides whether the reply counts as a login. Only then
                // are the message shown and goHome called.
                if (activity.apiHelper.parseProviderData(response)) {
                    AppUtils.showToast(response.body().getMessage(), activity);
                    activity.goHome();
                }
            }

            @Override
            public void onFailure(Call<ProviderDataResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("LOG_IN_FRAGMENT", t);
            }
        });
    }

    /**
     * A tap while the dialog is already showing does nothing. Otherwise a fresh dialog is built
     * each time.
     */
    private void showLanguageDialog() {
        //show app supported language on dialog
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }
        languageDialog = new CountryCodeDialog(activity) {
            @Override
            public void onLanguageSelected(String language, String code) {
                languageText.setText(language);
                // Only a changed code restarts the app. The code is saved, finishAffinity closes
                // this activity and those below it in the task, and openSplash starts again so
                // resources load in the new language. Picking the current language only updates
                // the label and dismisses.
                if (!TextUtils.equals(activity.session.getLanguageCode(), code)) {
                    activity.session.setLanguageCode(code);
                    activity.finishAffinity();
                    activity.openSplash();
                }
                dismiss();
            }
        };
        languageDialog.show();
    }

    private void loadLanguage() {
        //show name of the current app language
        TypedArray codes = activity.getResources().obtainTypedArray(R.array.language_code);
        TypedArray names = activity.getResources().obtainTypedArray(R.array.language_name);
        // language_code and language_name are read by the same index, so names must have at least
        // as many entries as codes. If no code matches, languageText keeps its text from the
        // layout.
        final int size = codes.length();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(activity.session.getLanguageCode(), codes.getString(i))) {
                languageText.setText(names.getString(i));
                break;
            }
        }
        // Both TypedArrays are recycled once read, as the platform requires.
        codes.recycle();
        names.recycle();
    }

    /**
     * Show forgot password dialog
     */

    private void showForgotPasswordDialog() {

        if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
            return;
        }
        // The dialog's input types are set for an email address, and onRightAction reads the
        // address from its second field.
        forgotPasswordDialog = new VerificationDialog(activity, activity.getString(R.string.text_forgot_password),
                activity.getString(R.string.msg_forgot_password), activity.getString(R.string.text_cancel),
                activity.getString(R.string.text_ok), null, activity.getString(R.string.text_email), false,
                InputType.TYPE_CLASS_TEXT, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {

            @Override
            public void onRightAction(CustomFontEditTextView one, CustomFontEditTextView two) {
                String email = two.getText().toString();
                // The untrimmed text is matched. Invalid input leaves the dialog open with an
                // error, and it is dismissed only after a valid address starts the request.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    requestPasswordReset(email);
                    dismiss();
                } else {
                    two.setError(activity.getString(R.string.msg_please_enter_valid_email));
                }
            }

            @Override
            public void onLeftAction() {
                dismiss();
            }
        };

        forgotPasswordDialog.show();
    }

    private void requestPasswordReset(String id) {
        //request password reset api implementation
        JSONObject object = new JSONObject();
        try {
            object.put("type", 8);
            // The address is sent under the email key. The type value goes along as written.
            object.put("email", id);
        } catch (JSONException e) {
            Logger.logError("LOG_IN_FRAGMENT", e);
        }
        AppUtils.showProgressDialog(activity, false);
        ApiClient.getClient().create(ApiInterface.class)
                .forgotPassword(ApiClient.toRequestBody(object)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                // The reply's own success flag is checked only after apiHelper.checkResponse
                // accepts the response.
                if (activity.apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        AppUtils.showToast(response.body().getMessage(), activity);
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("LOG_IN_FRAGMENT", t);
            }
        });
    }

    /**
     * The null check covers calls made before onCreateView has bound the fields. passwordField is
     * assumed bound whenever emailField is.
     */
    public void clearError() {
        //Clear all view error
        if (emailField != null) {
            emailField.setError(null);
            passwordField.setError(null);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvForgotPassword:
                showForgotPasswordDialog();
                break;
            // Manual login goes through isValid first. The three social buttons below pass
            // straight to the activity without local checks.
            case R.id.btnLogin:
                if (isValid()) {
                    login("");
                }
                break;
            case R.id.tvLanguage:
                showLanguageDialog();
                break;
            case R.id.btnFb:
                activity.loginWithFacebook();
                break;
            case R.id.btnGoogle:
                activity.loginWithGoogle();
                break;
            case R.id.btnTwitter:
                activity.loginWithTwitter();
                break;
        }
    }

    private void setSocialVisible(boolean isVisible) {
        // GONE removes the row from the layout, not just from view.
        socialButtons.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
