/*
 * Drives provider sign-up: the screen fills its country, dial code and phone-length limits from a
 * server country list, using a reverse-geocoded country when the device reports a location, and
 * picking a country loads that country's cities. A profile photo comes from the camera or the
 * gallery, goes through a crop screen and a copy task, and the resulting file path is later sent
 * as a multipart image. Submitting validates the form in a fixed order. Depending on the host
 * activity's verification type, it then requests OTPs and compares the typed codes with the
 * server's reply before posting the registration. A social sign-in can prefill the form and hide
 * the password fields, and shared fields such as countryId, cityId, referralCode, socialId and
 * profileImagePath carry these choices between the asynchronous callbacks.
 */
package com.renvirel.provider.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvirel.provider.LoginActivity;
import com.renvirel.provider.R;
import com.renvirel.provider.component.ChoosePictureDialog;
import com.renvirel.provider.component.CitySelectionDialog;
import com.renvirel.provider.component.CountrySelectionDialog;
import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.component.CustomFontButton;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.VerificationDialog;
import com.renvirel.provider.models.datamodels.Cities;
import com.renvirel.provider.models.datamodels.Countries;
import com.renvirel.provider.models.responsemodels.CityResponse;
import com.renvirel.provider.models.responsemodels.CountriesResponse;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.models.responsemodels.OtpResponse;
import com.renvirel.provider.models.responsemodels.ProviderDataResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ImageCompressTask;
import com.renvirel.provider.utils.ImageFileHelper;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Logger;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click and editor-action listener; onClick and onEditorAction dispatch by view
 * id, so any new clickable view must be both registered in onActivityCreated and given a branch
 * here.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Set in onCreate by casting the host, so every callback relies on the host being a
     * LoginActivity that exposes session, apiHelper, locationHelper and the social login methods.
     */
    private LoginActivity activity;
    private ImageView profileImage;
    private LinearLayout referralLayout;
    private FrameLayout profileImageContainer;
    private CustomFontEditTextView lastNameField, emailField, passwordField, retypePasswordField, firstNameField, addressField, mobileField, countryCodeField;
    private CustomFontEditTextView countryField, cityField, zipCodeField, referralCodeField;
    private CustomFontTextView referralApplyView, policyText;
    private CustomFontButton registerButton;

    private TextInputLayout addressLayout, passwordLayout, retypePasswordLayout;
    private ImageView referralSuccessIcon;
    private LinearLayout socialButtonsLayout;
    private ImageView fbButton, googleButton, twitterButton;
    private CheckBox tcCheckBox;

    /**
     * Copied from the selected country in selectCountry; validateForm bounds the typed mobile
     * number by these, and limitMobileLength caps typing at the maximum.
     */
    private int maxPhoneLength, minPhoneLength;

    /**
     * The country list starts empty in onActivityCreated and is replaced by the parsed server
     * response; the city list stays null until the first loadCities response, which is what
     * onClick checks before opening the city picker.
     */
    private ArrayList<Countries> countries;
    private ArrayList<Cities> cities;

    private ImageFileHelper imageFileHelper;
    /**
     * profileImagePath is the local file uploaded as the image part, empty or null meaning no
     * image; cityId and countryId are the server ids of the chosen city and country.
     */
    private String profileImagePath, cityId, countryId;

    private CustomAlertDialog permissionDialog;
    private CountrySelectionDialog countryDialog;
    private CitySelectionDialog cityDialog;
    /**
     * Stays empty unless the server accepts the code in applyReferralCode; registerUser always
     * sends this value rather than the raw field text.
     */
    private String referralCode = "";
    /**
     * A non-empty value, set by prefillSocialData, switches registerUser to the social login type
     * and makes it send an empty password.
     */
    private String socialId = "";
    /**
     * Holds the camera output, gallery pick, crop result or social photo address across activity
     * results, because the camera's result intent carries no data when EXTRA_OUTPUT is used.
     */
    private Uri profileImageUri;

    /**
     * Both camera and storage must be granted; if either is missing, both are requested together
     * under request code 3, and onRequestPermissionsResult opens the source dialog once both are
     * granted.
     */
    public void checkPermissionsAndPickImage() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else {
            showImageSourceDialog();
        }
    }

    /**
     * The null check on firstNameField guards calls made before onCreateView has bound the views;
     * because every field is bound in the same pass, one check covers them all.
     */
    public void clearErrors() {
        if (firstNameField != null) {
            lastNameField.setError(null);
            firstNameField.setError(null);
            emailField.setError(null);
            passwordField.setError(null);
            addressField.setError(null);
            mobileField.setError(null);
            countryField.setError(null);
            cityField.setError(null);
            countryCodeField.setError(null);
            zipCodeField.setError(null);
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing rule sets its error, so a user sees
     * one problem at a time. The result is true only when no branch set errorText; the final else
     * leaves it empty.
     */
    protected boolean validateForm() {
        EditText viewToFocus;
        String errorText = "";

        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            errorText = activity.getString(R.string.msg_please_enter_valid_name);
            firstNameField.setError(errorText);
            viewToFocus = firstNameField;
        } else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            errorText = activity.getString(R.string.msg_please_enter_valid_name);
            lastNameField.setError(errorText);
            viewToFocus = lastNameField;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            errorText = activity.getString(R.string.msg_please_enter_valid_email);
            emailField.setError(errorText);
            viewToFocus = emailField;
        } else if (passwordField.getVisibility() == View.VISIBLE && TextUtils.isEmpty(passwordField.getText().toString().trim())) {
            errorText = activity.getString(R.string.msg_please_enter_password);
            passwordField.setError(errorText);
            viewToFocus = passwordField;
        } else if (passwordField.getVisibility() == View.VISIBLE && passwordField.getText().toString().trim().length() < 6) {
            errorText = activity.getString(R.string.msg_please_enter_valid_password);
            passwordField.setError(errorText);
            viewToFocus = passwordField;
        } else if (passwordField.getVisibility() == View.VISIBLE && !TextUtils.equals(retypePasswordField.getText().toString().trim(), passwordField.getText().toString().trim())) {
            errorText = activity.getString(R.string.msg_enter_password_not_match);
            retypePasswordField.setError(errorText);
            viewToFocus = retypePasswordField;
        } else if (TextUtils.isEmpty(countryField.getText().toString().trim())) {
            errorText = activity.getString(R.string.msg_please_select_country);
            countryField.setError(errorText);
            viewToFocus = countryField;
        } else if (TextUtils.isEmpty(cityField.getText().toString().trim())) {
            errorText = activity.getString(R.string.msg_please_select_city);
            cityField.setError(errorText);
            viewToFocus = cityField;
        } else if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
            errorText = activity.getString(R.string.msg_please_enter_valid_mobile_number);
            mobileField.setError(errorText);
            viewToFocus = mobileField;
        } else if (mobileField.getText().toString().trim().length() > maxPhoneLength || mobileField.getText().toString().trim().length() < minPhoneLength) {
            errorText = activity.getString(R.string.msg_please_enter_valid_mobile_number) + " "
                    +minPhoneLength+activity.getString(R.string.text_or)+maxPhoneLength+" "+activity.getString(R.string.text_digits);
            mobileField.setError(errorText);
            viewToFocus = mobileField;
        } else if (activity.session.isProfileImageRequired() && TextUtils.isEmpty(profileImagePath)) {
            errorText = getResources().getString(R.string.msg_plz_upload_profile_pic);
            AppUtils.showToast(errorText, activity);
            viewToFocus = null;
        }else if (!tcCheckBox.isChecked()) {
            errorText = getResources().getString(R.string.msg_plz_accept_tc);
            AppUtils.showToast(errorText, activity);
            viewToFocus = null;
        } else {
            viewToFocus = null;
        }

        if (viewToFocus != null) {
            viewToFocus.requestFocus();
        }

        return TextUtils.isEmpty(errorText);
    }

    /**
     * Runs after onCreateView, so the bound views can be configured here; the session flags decide
     * whether the address block and the social buttons show, before the listeners are attached and
     * the country load starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAddressLayoutVisible(activity.session.isAddressVisible());
        setSocialButtonsVisible(activity.session.isLoginBySocial());
        imageFileHelper = new ImageFileHelper(activity);
        referralApplyView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        countryField.setOnClickListener(this);
        cityField.setOnClickListener(this);
        profileImageContainer.setOnClickListener(this);
        // Only the zip code field is always wired for the Done action; the mobile field is wired
        // by setAddressLayoutVisible only when the address block is hidden.
        zipCodeField.setOnEditorActionListener(this);
        fbButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);

        // Builds an HTML sentence with two anchors whose hrefs come from the session's terms and
        // policy addresses; LinkMovementMethod on the next lines makes those anchors tappable.
        String fullText = activity.getResources().getString(R.string.text_link_sign_up_privacy)+ " <a href=\"" +activity.session.getTermsUrl()+"\">"+getResources().getString(R.string.text_t_and_c)+"</a>"+
                            " "+activity.getResources().getString(R.string.text_and)+" <a href=\"" +activity.session.getPolicyUrl()+"\">"+getResources().getString(R.string.text_policy)+"</a>";
        policyText.setText(AppUtils.fromHtml(fullText));
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        // Replaces any previous list with an empty one before the network call, so the country
        // click check sees a non-null list while loading and the picker simply shows nothing yet.
        countries = new ArrayList<>();
        loadCountries();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("REGISTER_FRAGMENT", requestCode + "");

        // The crop request is let through whatever its result code, so a crop error still reaches
        // onCropResult and its message is shown. Gallery (1) and camera (2) results are handled
        // only on RESULT_OK.
        if (resultCode == Activity.RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            switch (requestCode) {
                case 1:
                    onSelectFromGalleryResult(data);
                    break;
                case 2:
                    cropSavedImage();
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    onCropResult(resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivRegisterProfileImageSelect) {
            checkPermissionsAndPickImage();

        } else if (id == R.id.btnRegister) {
            submitRegistration();

        } else if (id == R.id.tvReferralApply) {
            // A referral code is checked only when text is present and a country is chosen,
            // because the server check sends country_id along with the code.
            if (TextUtils.isEmpty(referralCodeField.getText().toString().trim())) {
                AppUtils.showToast(activity.getResources().getString(R.string.msg_plz_enter_valid_referral), activity);
            } else if (TextUtils.isEmpty(countryId)) {
                AppUtils.showToast(activity.getResources().getString(R.string.msg_select_your_country_first), activity);
            } else {
                applyReferralCode();
            }

        } else if (id == R.id.etSelectCountry) {
            if (countries != null) showCountryPicker();

        } else if (id == R.id.etSelectCity) {
            // cities becomes non-null only after the first city response arrives, so until then
            // the user is told to choose a country first.
            if (cities != null) {
                showCityPicker();
            } else {
                AppUtils.showToast(getResources().getString(R.string.msg_select_your_country_first), activity);
            }

        } else if (id == R.id.btnFb) {
            activity.loginWithFacebook();

        } else if (id == R.id.btnTwitter) {
            activity.loginWithTwitter();

        } else if (id == R.id.btnGoogle) {
            activity.loginWithGoogle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here and used throughout; a host of any other type would fail this cast.
        activity = (LoginActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only looks up views; listeners, visibility and data loading wait until
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        profileImage = (ImageView) view.findViewById(R.id.ivRegisterProfileImage);
        profileImageContainer = (FrameLayout) view.findViewById(R.id.ivRegisterProfileImageSelect);
        lastNameField = (CustomFontEditTextView) view.findViewById(R.id.etRegisterLastName);
        emailField = (CustomFontEditTextView) view.findViewById(R.id.etRegisterEmail);
        passwordField = (CustomFontEditTextView) view.findViewById(R.id.etRegisterPassword);
        firstNameField = (CustomFontEditTextView) view.findViewById(R.id.etRegisterFirstName);
        addressField = (CustomFontEditTextView) view.findViewById(R.id.etRegisterAddress);
        mobileField = (CustomFontEditTextView) view.findViewById(R.id.etRegisterMobileNumber);
        countryField = (CustomFontEditTextView) view.findViewById(R.id.etSelectCountry);
        cityField = (CustomFontEditTextView) view.findViewById(R.id.etSelectCity);
        registerButton = (CustomFontButton) view.findViewById(R.id.btnRegister);
        countryCodeField = (CustomFontEditTextView) view.findViewById(R.id.etRegisterCountryCode);
        zipCodeField = (CustomFontEditTextView) view.findViewById(R.id.etRegisterZipCode);
        addressLayout = (TextInputLayout) view.findViewById(R.id.tilRegisterAddress);
        retypePasswordField = (CustomFontEditTextView) view.findViewById(R.id.etRegisterPasswordRetype);
        referralCodeField = (CustomFontEditTextView) view.findViewById(R.id.etReferralCode);
        referralApplyView = (CustomFontTextView) view.findViewById(R.id.tvReferralApply);
        referralSuccessIcon = (ImageView) view.findViewById(R.id.ivSuccess);
        referralLayout = (LinearLayout) view.findViewById(R.id.llReferral);
        fbButton = (ImageView) view.findViewById(R.id.btnFb);
        googleButton = (ImageView) view.findViewById(R.id.btnGoogle);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.tilPassword);
        retypePasswordLayout = (TextInputLayout) view.findViewById(R.id.tilRetypePassword);

        socialButtonsLayout = (LinearLayout) view.findViewById(R.id.llSocialButton);
        twitterButton = (ImageView) view.findViewById(R.id.btnTwitter);
        tcCheckBox = (CheckBox) view.findViewById(R.id.cbTcPolicy);

        policyText = (CustomFontTextView) view.findViewById(R.id.tvPolicy);
        return view;
    }

    /**
     * Returning true consumes the Done action after starting submission; any other action or view
     * returns false so the keyboard's default behaviour still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.etRegisterZipCode) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitRegistration();
                return true;
            }
        }else if (v.getId() == R.id.etRegisterMobileNumber) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitRegistration();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request can deliver empty arrays, in which case nothing happens and the
        // user can tap the photo again.
        if (grantResults.length > 0) {
            switch (requestCode) {

                // The indexes follow the order of the request array, camera first and storage
                // second. Either denial shows the same rationale dialog when the system allows
                // one, and otherwise dismisses any open dialog; only when neither is denied does
                // the image source dialog open.
                case 3:
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) { // camera
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                            showCameraPermissionRationale();
                        } else {
                            dismissPermissionDialog();
                        }

                    } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) { // storage
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showCameraPermissionRationale();
                        } else {
                            dismissPermissionDialog();
                        }

                    } else {
                        showImageSourceDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Gallery picks return their address in the intent data; a null intent (no pick) is ignored
     * and no crop starts.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            profileImageUri=data.getData();
            startImageCrop(profileImageUri);
        }
    }

    /**
     * The cropped file's path is stored at once, then replaced by the copy task's output path when
     * that task reports back. The preview loads only in that callback, so a failed copy leaves the
     * old preview but the new path.
     */
    private void onCropResult(int resultCode, Intent data) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            profileImageUri =result.getUri();
             // profileImagePath is set here before the copy finishes, so a registration submitted
             // in between uploads the cropped file directly.
             profileImagePath = profileImageUri.getPath();

            ImageCompressTask.ImageCopyListener cl=new ImageCompressTask.ImageCopyListener() {
                @Override
                public void onImageCopied(String filePath) {
                    profileImagePath = filePath;

                    ImageLoader.with(activity).load(profileImageUri).into(profileImage);
                }
            };


            ImageCompressTask imageCompressTask = new ImageCompressTask(activity);
            imageCompressTask.setImageCopyListener(cl);
            imageCompressTask.execute(profileImagePath);

        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            AppUtils.showToast(result.getError().getMessage(), activity);
        }
    }

    /**
     * The reference is cleared after dismissal, so the next showCameraPermissionRationale builds a
     * fresh dialog instead of reusing a dismissed one.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    private void openGallery() {
        Intent gallery = new Intent();
        gallery.setType("image/*");
        gallery.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 routes the chosen image to onSelectFromGalleryResult via
        // onActivityResult.
        startActivityForResult(gallery, 1);
    }

    public void startImageCrop(Uri uri) {
        CropImage.ActivityBuilder activityBuilder = CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON);
        // Starting the crop with the fragment as the result target delivers
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE to this fragment's onActivityResult rather than only to
        // the activity.
        activityBuilder.start(activity, this);
    }

    /**
     * The camera writes its photo to a new file from imageFileHelper; its address is kept in
     * profileImageUri so cropSavedImage can crop it when request code 2 returns.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File capturedImagePath = imageFileHelper.createImageFile();

        // From Android N onward, file addresses cannot be passed to another app, so a FileProvider
        // content address is used with the package name as authority, plus read and write grants
        // for the camera app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            profileImageUri = FileProvider.getUriForFile(activity, activity.getPackageName(), capturedImagePath);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            profileImageUri = Uri.fromFile(capturedImagePath);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, profileImageUri);
        startActivityForResult(cameraIntent, 2);
    }

    /**
     * Each choice launches its intent and then dismisses the dialog; the dialog itself holds no
     * state.
     */
    public void showImageSourceDialog() {
        new ChoosePictureDialog(activity, activity.getResources().getString(R.string.text_set_profile_photos)) {
            @Override
            public void onCameraClick() {
                openCamera();
                dismiss();
            }

            @Override
            public void onGalleryClick() {
                openGallery();
                dismiss();
            }
        }.show();
    }

    /**
     * The chain runs country list, then last known location, then reverse geocoding, then
     * selectCountryByName, which leads to selectCountry and loadCities; without a location it
     * falls back to the first country in the list.
     */
    private void loadCountries() {
        AppUtils.showProgressDialog(activity,false);
        ApiClient.getClient().create(ApiInterface.class).getCountries().enqueue(new Callback<CountriesResponse>() {
            @Override
            public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse> response) {
                countries = activity.apiHelper.parseCountries(response);
                // A null parse result stops the chain, so no default country is selected and the
                // country field stays empty.
                if (countries == null) return;
                activity.locationHelper.getLastLocation(activity, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            new ReverseGeocodeTask(location.getLatitude(), location.getLongitude()).execute();
                        } else {
                            selectCountry(0);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<CountriesResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("REGISTER_FRAGMENT", t);
            }
        });
    }

    /**
     * The request carries the trimmed code, the chosen country id and a fixed type value; if
     * building the JSON fails, the error is logged and the request is still sent with whatever
     * keys were added.
     */
    private void applyReferralCode() {
        AppUtils.showProgressDialog(activity, false);

        JSONObject object = new JSONObject();
        try {
            object.put("referral_code", referralCodeField.getText().toString().trim());
            object.put("country_id", countryId);
            object.put("type", 8);
        } catch (JSONException e) {
            Logger.logError("REGISTER_FRAGMENT", e);
        }

        ApiClient.getClient().create(ApiInterface.class).getCheckReferral(ApiClient.toRequestBody(object)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (activity.apiHelper.checkResponse(response)) {

                    AppUtils.hideProgressDialog();

                    // On acceptance the code is locked in: the apply link hides, a success icon
                    // shows, the field is disabled and its text is copied into referralCode for
                    // registerUser. On rejection the server's error code is shown as a toast and
                    // the field is cleared.
                    if (response.body().isSuccess()) {
                        referralApplyView.setVisibility(View.GONE);
                        referralSuccessIcon.setVisibility(View.VISIBLE);
                        referralCodeField.setEnabled(false);
                        referralCode = referralCodeField.getText().toString();
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                        referralCodeField.getText().clear();
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("REGISTER_FRAGMENT", t);
            }
        });
    }

    /**
     * The city list for the given country replaces the cities field when the response is parsed;
     * until then the previous country's list, if any, stays in place.
     */
    private void loadCities(String countryId) {
        AppUtils.showProgressDialog(activity, false);
        JSONObject object = new JSONObject();
        try {
            object.put("country_id", countryId);
        } catch (JSONException e) {
            Logger.logError("REGISTER_FRAGMENT", e);
        }

        ApiClient.getClient().create(ApiInterface.class).getCities(ApiClient.toRequestBody(object)).enqueue(new Callback<CityResponse>() {
            @Override
            public void onResponse(Call<CityResponse> call, Response<CityResponse> response) {
                cities = activity.apiHelper.parseCities(response);
            }

            @Override
            public void onFailure(Call<CityResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("REGISTER_FRAGMENT", t);
            }
        });
    }

    /**
     * Matching is case-insensitive and by prefix, and the first country whose name starts with the
     * geocoded name wins; for example, "india" matches "INDIA". A null name or no match selects
     * index 0.
     */
    private void selectCountryByName(String name) {
        int size = countries.size();
        for (int i = 0; i < size; i++) {
            if (name != null && countries.get(i).getCountryName().toUpperCase().startsWith(name.toUpperCase())) {
                selectCountry(i);
                return;
            }
        }
        selectCountry(0); // selects first country
    }

    /**
     * The guard skips an empty list and reselecting the current country, so picking the same
     * country again keeps the chosen city and any applied referral. A new country clears the city
     * text, loads its cities, and sets the dial code and phone length bounds.
     */
    private void selectCountry(int position) {
        if (!countries.isEmpty() && !TextUtils.equals(countryId, countries.get(position).getId())) {
            countryId = countries.get(position).getId();
            cityField.getText().clear();
            loadCities(countryId);
            countryCodeField.setText(countries.get(position).getCountryPhoneCode());
            countryField.setText(countries.get(position).getCountryName());
            maxPhoneLength = countries.get(position).getMaxPhoneNumberLength();
            minPhoneLength = countries.get(position).getMinPhoneNumberLength();

            // Applies the new maximum as an input filter immediately, so a longer number already
            // typed is not cut, but further typing is capped.
            limitMobileLength(maxPhoneLength);

            countryField.setError(null);
            // Changing country re-enables and empties the referral field and hides the success
            // icon, because a referral check is tied to the country id it was sent with.
            referralCodeField.setEnabled(true);
            referralCodeField.getText().clear();
            referralSuccessIcon.setVisibility(View.GONE);

            // The referral block shows only when the session enables referrals and the chosen
            // country is marked as a referral provider.
            if (activity.session.isReferralEnabled() && countries.get(position).isReferralProvider()) {
                referralLayout.setVisibility(View.VISIBLE);
            } else {
                referralLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When the address block is hidden, the mobile field becomes the last input, so it gets the
     * Done action and this fragment as its editor listener, which lets Done submit the form.
     */
    private void setAddressLayoutVisible(boolean visible) {
        if (visible) {
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
            mobileField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mobileField.setOnEditorActionListener(this);
        }
    }

    /**
     * Returns early while a country dialog is already showing, which prevents stacked dialogs from
     * double taps.
     */
    private void showCountryPicker() {
        if (countryDialog != null && countryDialog.isShowing())
            return;

        countryDialog = new CountrySelectionDialog(activity, countries) {
            @Override
            public void onCountrySelected(int position) {
                selectCountry(position);
                AppUtils.hideKeyboard(activity);
                dismiss();
            }
        };
        countryDialog.show();
    }

    /**
     * Same double-open guard as the country picker; a selected city sets cityId and the city text,
     * clears its error and moves focus to the mobile field.
     */
    private void showCityPicker() {
        if (cityDialog != null && cityDialog.isShowing())
            return;

        cityDialog = new CitySelectionDialog(activity, cities) {

            @Override
            public void onCitySelected(int position) {
                cityId = cities.get(position).getId();
                cityField.setText(cities.get(position).getCityNickName());
                AppUtils.hideKeyboard(activity);
                cityField.setError(null);
                mobileField.requestFocus();
                dismiss();
            }
        };
        cityDialog.show();
    }

    /**
     * Crops the photo the camera wrote to the address stored in openCamera, since the camera
     * result intent carries no address.
     */
    private void cropSavedImage() {
        startImageCrop(profileImageUri);
    }

    /**
     * Turns one coordinate pair into an address off the main thread; onPostExecute and
     * onProgressUpdate run on the main thread, so both may safely touch the views through
     * selectCountry.
     */
    private class ReverseGeocodeTask extends AsyncTask<String, Void, Address> {

        double latitude, longitude;

        public ReverseGeocodeTask(double lat, double lng) {
            latitude = lat;
            longitude = lng;
        }

        @Override
        protected Address doInBackground(String... strings) {
            // A fixed US English locale makes the returned country name independent of the device
            // language before it is compared with the country list.
            Geocoder geocoder = new Geocoder(activity, new Locale("en", "US"));
            List<Address> addressList = null;
            try {
                addressList = geocoder.getFromLocation(latitude, longitude, 1);
                if (addressList != null && !addressList.isEmpty()) {
                    return addressList.get(0);
                }
            } catch (IOException e) {
                Logger.logError(RegisterFragment.class.getName(), e);
                // Publishing progress from the catch block is the route back to the main thread
                // for the fallback in onProgressUpdate; an empty result takes neither path, so no
                // country is selected.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            if (address != null) {
                String countryName = address.getCountryName();
                selectCountryByName(countryName);
                // The city falls back from locality to sub-admin area to admin area; it is only
                // logged and is not used to pick a city.
                String city = address.getLocality() != null ? address.getLocality() :
                        address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getAdminArea();
                Logger.log(RegisterFragment.class.getName(), "countryName= " + countryName);
                Logger.log(RegisterFragment.class.getName(), "cityName= " + city);
            }
        }

        // geocoding failed, fall back to the first country
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            selectCountry(0);
        }
    }

    /**
     * Builds the multipart text fields for registration; the verification flags are read from the
     * session, so an OTP step must set them before this call for them to be sent as verified.
     */
    private void registerUser() {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("first_name", ApiClient.toRequestBody(firstNameField.getText().toString()));
        map.put("last_name", ApiClient.toRequestBody(lastNameField.getText().toString()));
        map.put("email", ApiClient.toRequestBody(emailField.getText().toString()));
        map.put("address", ApiClient.toRequestBody(addressField.getText().toString()));
        map.put("phone", ApiClient.toRequestBody(mobileField.getText().toString()));
        map.put("city_id", ApiClient.toRequestBody(cityId));
        map.put("country_id", ApiClient.toRequestBody(countryId));
        map.put("device_token", ApiClient.toRequestBody(activity.session.getDeviceToken()));
        map.put("zipcode", ApiClient.toRequestBody(zipCodeField.getText().toString()));
        map.put("country_phone_code", ApiClient.toRequestBody(countryCodeField.getText().toString()));
        map.put("app_version", ApiClient.toRequestBody(activity.getAppVersionName()));
        map.put("is_phone_number_verified", ApiClient.toRequestBody(activity.session.isPhoneNumberVerified()));
        map.put("is_email_verified", ApiClient.toRequestBody(activity.session.isEmailVerified()));
        map.put("device_type", ApiClient.toRequestBody("android"));
        map.put("referral_code", ApiClient.toRequestBody(referralCode));
        map.put("social_id", ApiClient.toRequestBody(socialId));

        String loginType;
        // An empty socialId means a manual sign-up that sends the typed password; otherwise the
        // login type is social and the password is sent empty.
        if (TextUtils.isEmpty(socialId)) {
            loginType = "manual";
            map.put("password", ApiClient.toRequestBody(passwordField.getText().toString()));
        } else {
            loginType = "social";
            map.put("password", ApiClient.toRequestBody(""));
        }
        map.put("login_by", ApiClient.toRequestBody(loginType));

        AppUtils.showProgressDialog(activity, false);
        // The image part is added only when profileImagePath is non-empty; otherwise null is
        // passed for it and only the text fields are sent.
        ApiClient.getClient().create(ApiInterface.class).register(TextUtils.isEmpty(profileImagePath) ?
                null : ApiClient.createImagePart(activity, profileImagePath, "image_url"), map).enqueue(new Callback<ProviderDataResponse>() {
            @Override
            public void onResponse(Call<ProviderDataResponse> call, Response<ProviderDataResponse> response) {
                // parseProviderData must succeed before the success message and the move home; a
                // response that fails checkResponse clears the session instead.
                if (activity.apiHelper.checkResponse(response)) {
                    if (activity.apiHelper.parseProviderData(response)) {
                        AppUtils.showToast(response.body().getMessage(), activity);
                        activity.goHome();
                    }

                } else {
                    activity.session.clearSession();
                }
            }

            @Override
            public void onFailure(Call<ProviderDataResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("REGISTER_FRAGMENT", t);
            }
        });
    }

    /**
     * Submission validates first, then branches on verification type: 1 asks for a phone OTP, 2 an
     * email OTP and 3 both; any other value registers immediately without an OTP.
     */
    private void submitRegistration() {
        if (validateForm()) {
            JSONObject object = new JSONObject();
            try {
                // The type is sent as the string "8" here, while applyReferralCode sends it as a
                // number.
                object.put("type", String.valueOf(8));
                switch (activity.getVerificationType()) {
                    case 1:
                        object.put("phone", mobileField.getText().toString());
                        object.put("country_phone_code", countryCodeField.getText().toString());
                        requestOtp(object);
                        break;
                    case 2:
                        object.put("email", emailField.getText().toString());
                        requestOtp(object);
                        break;
                    case 3:
                        object.put("email", emailField.getText().toString());
                        object.put("phone", mobileField.getText().toString());
                        object.put("country_phone_code", countryCodeField.getText().toString());
                        requestOtp(object);
                        break;
                    default:
                        registerUser();
                        break;
                }
            } catch (JSONException e) {
                Logger.logError("REGISTER_FRAGMENT", e);
            }
        }
    }

    /**
     * On success, the OTP values from the response are passed to the dialog and checked there on
     * the device; a server-side failure shows its error code, and a network failure is logged.
     */
    private void requestOtp(JSONObject object) {
        AppUtils.showProgressDialog(activity, false);
        ApiClient.getClient().create(ApiInterface.class).getOtpVerify(ApiClient.toRequestBody(object)).enqueue(new Callback<OtpResponse>() {
            @Override
            public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                if (activity.apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {

                        // The hints follow the verification type: single checks pass an empty
                        // first hint and hide the first input, and only type 3 shows both inputs,
                        // with the email hint on the first and the phone hint on the second.
                        switch (activity.getVerificationType()) {
                            case 1:
                                showOtpVerification(response.body().getOtpForEmail(), response.body().getOtpForSms(), ""
                                        , getResources().getString(R.string.text_phone_otp), false);
                                break;
                            case 2:
                                showOtpVerification(response.body().getOtpForEmail(), response.body().getOtpForSms(), ""
                                        , getResources().getString(R.string.text_email_otp), false);
                                break;
                            case 3:
                                showOtpVerification(response.body().getOtpForEmail(), response.body().getOtpForSms(),
                                        getResources().getString(R.string.text_email_otp), getResources().getString(R.string.text_phone_otp), true);
                                break;
                        }

                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                    }
                }
            }

            @Override
            public void onFailure(Call<OtpResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("REGISTER_FRAGMENT", t);
            }
        });
    }

    /**
     * The two codes are compared as exact strings with what the user typed; a match sets the
     * matching session flag and calls registerUser, and a mismatch sets an error on an input and
     * leaves the dialog open.
     */
    private void showOtpVerification(final String otpEmail, final String otpSms, String hintOne, String hintTwo, final boolean editVisible) {
        new VerificationDialog(activity, getResources().getString(R.string.text_verify_detail), getResources().getString(R.string.msg_verify_detail)
                , getResources().getString(R.string.text_cancel), getResources().getString(R.string.text_ok), hintOne, hintTwo, editVisible, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER) {

            @Override
            public void onLeftAction() {
                dismiss();
            }

            @Override
            public void onRightAction(CustomFontEditTextView inputOne, CustomFontEditTextView inputTwo) {
                String message;
                switch (activity.getVerificationType()) {

                    case 1:
                        // For single-code checks, the code is always read from the second input,
                        // because the first one is hidden when editVisible is false.
                        if (TextUtils.equals(inputTwo.getText().toString(), otpSms)) {
                            activity.session.setPhoneNumberVerified(true);
                            registerUser();
                            return;
                        } else {
                            message = getResources().getString(R.string.msg_sms_otp_wrong);
                        }
                        break;

                    case 2:
                        if (TextUtils.equals(inputTwo.getText().toString(), otpEmail)) {
                            activity.session.setEmailVerified(true);
                            registerUser();
                            return;
                        } else {
                            message = getResources().getString(R.string.msg_email_otp_wrong);
                        }
                        break;

                    case 3:
                        // The email code in the first input is checked first and stops the check
                        // on a mismatch; only once it matches is the SMS code in the second input
                        // checked, and both flags are set together.
                        if (!TextUtils.equals(inputOne.getText().toString(), otpEmail)) {
                            inputOne.setError(getResources().getString(R.string.msg_email_otp_wrong));
                            return;
                        } else if (TextUtils.equals(inputTwo.getText().toString(), otpSms)) {
                            activity.session.setEmailVerified(true);
                            activity.session.setPhoneNumberVerified(true);
                            registerUser();
                            return;
                        } else {
                            message = getResources().getString(R.string.msg_sms_otp_wrong);
                        }
                        break;

                    // An unrecognised type does nothing, so the dialog stays open and no error is
                    // shown.
                    default:
                        return;
                }

                // Reached only on a wrong code for types 1 to 3; the error always goes on the
                // second input.
                inputTwo.setError(message);
            }
        }.show();
    }

    /**
     * Expected to run after the views are bound. A non-empty email is locked and counted as
     * verified, socialId switches registration to the social path, and the password fields are
     * hidden so validateForm skips its password checks.
     */
    public void prefillSocialData(String email, String id, String firstName, String lastName, Uri imageUri) {
        if (!TextUtils.isEmpty(email)) {
            emailField.setText(email);
            emailField.setEnabled(false);
            emailField.setFocusableInTouchMode(false);
            activity.session.setEmailVerified(true);
        }

        socialId = id;
        firstNameField.setText(firstName);
        lastNameField.setText(lastName);

        this.profileImageUri=imageUri;

        passwordField.setVisibility(View.GONE);
        retypePasswordField.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        retypePasswordLayout.setVisibility(View.GONE);

        // A social photo address is loaded as a bitmap and saved to a local file, because the
        // upload needs a file path rather than a remote address.
        if (profileImageUri != null) {
            AppUtils.showProgressDialog(activity, false);

            ImageRequest<Bitmap> request = ImageLoader.with(activity).asBitmap().load(profileImageUri.toString());
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            request.placeholder(R.drawable.man_user);
            request.listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                    Logger.logError(getClass().getSimpleName(),e);
                    AppUtils.showToast(e.getMessage(),activity);
                    AppUtils.hideProgressDialog();
                    // Returning true tells Glide the event is handled, so it neither shows an
                    // error drawable nor sets the image itself; the progress dialog is hidden on
                    // both paths.
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    File outPutFile = saveBitmapToFile(resource);

                    // A failed save leaves profileImagePath null, so registration then sends no
                    // image even though the preview shows the bitmap.
                    profileImagePath = outPutFile != null ? outPutFile.getPath() : null;
                    profileImage.setImageBitmap(resource);
                    AppUtils.hideProgressDialog();
                    return true;
                }
            }).into(profileImage);
        }
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 to one fixed file name in the app's private files
     * folder, so each call overwrites the previous image. It returns null on any failure after
     * closing the stream where one was opened.
     */
    private File saveBitmapToFile(Bitmap bmp) {

        File outPutFile = new File(activity.getFilesDir(), "name" + ".jpg");
        OutputStream outStream = null;
        try {

            outStream = new FileOutputStream(outPutFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            Logger.logError(RegisterFragment.class.getSimpleName(),e);
            try {
                if (outStream != null) outStream.close();
            } catch (IOException closeError) {
                // the write has already failed
            }
            return null;
        }
        return outPutFile;
    }

    /**
     * Replaces every existing filter on the mobile field with a single length filter; for example,
     * a maximum of 10 stops input at the tenth character.
     */
    private void limitMobileLength(int max) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0]=new InputFilter.LengthFilter(max);
        mobileField.setFilters(filterArray);
    }

    private void setSocialButtonsVisible(boolean visible) {
        socialButtonsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns early while the rationale dialog is already showing; the retry button requests both
     * permissions again with code 3 and closes the dialog, while the other button only closes it.
     */
    private void showCameraPermissionRationale() {
        if(permissionDialog != null && permissionDialog.isShowing()) return;

        permissionDialog = new CustomAlertDialog(activity
                , getResources().getString(R.string.text_attention)
                , getResources().getString(R.string.msg_reason_for_camera_permission)
                , getString(R.string.text_i_am_sure)
                , getString(R.string.text_re_try)) {
            @Override
            public void onLeftClick() {
                dismissPermissionDialog();
            }

            @Override
            public void onRightClick() {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }
}
