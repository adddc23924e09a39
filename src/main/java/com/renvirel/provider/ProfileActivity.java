/*
 * Shows the signed-in provider's profile, read from the session, and lets the provider edit and
 * save it. The toolbar's right icon first unlocks the fields; the next tap validates the form. If
 * the email or phone changed while the session requires that verification, the code requests
 * one-time codes and checks the provider's entry against the codes returned in the response. For
 * accounts without a social id, a password dialog then collects the current password, and
 * updateProfile sends a multipart request with the fields and an optional image. Picking an image
 * goes through a permission check, a camera or gallery chooser, the crop activity and a
 * compression task, with photoUri and imagePath carrying the result between these callbacks.
 */
package com.renvirel.provider;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renvirel.provider.component.ChoosePictureDialog;
import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.VerificationDialog;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

    /**
     * Request codes route results in onActivityResult and onRequestPermissionsResult. The crop
     * code is the cropping library's own constant, so its result arrives in the same switch as the
     * gallery and camera results.
     */
    private static final int REQUEST_GALLERY_IMAGE = 1;
    private static final int REQUEST_CAMERA_IMAGE = 2;
    private static final int REQUEST_PERMISSION = 3;
    private static final int REQUEST_CROP_IMAGE = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;

    /**
     * Tells which verification codes a save needs. getOtpType derives it from which of the email
     * and phone fields were edited, and onSaveClicked, requestOtp and showOtpDialog each switch on
     * it.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_PHONE = 1;
    private static final int TYPE_EMAIL = 2;
    private static final int TYPE_BOTH = 3;

    private CustomFontEditTextView etFirstName;
    private CustomFontEditTextView etLastName;
    private CustomFontEditTextView etEmail;
    private CustomFontEditTextView etAddress;
    private CustomFontEditTextView etMobileNumber;
    private CustomFontEditTextView etCountryCode;
    private CustomFontEditTextView etZipCode;
    private ImageView ivProfileImage;
    private FrameLayout ivProfileImageSelect;
    private CustomFontEditTextView etNewPassword, etConfirmPassword;
    private TextInputLayout tilZipCode, tilAddress;
    private LinearLayout llChangePassword;
    private CustomFontTextView tvChangePassword;
    private ScrollView scrollView;

    /**
     * Creates the file the camera app writes its photo into; it is built in onCreate, before any
     * camera launch can happen.
     */
    private ImageFileHelper tempFileHelper;
    private CustomAlertDialog permissionDialog;
    /**
     * Path of the chosen image after cropping and compression. While it is null or empty,
     * updateProfile sends no image part.
     */
    private String imagePath;
    /**
     * Shared by openCamera, the gallery result and the crop result. The camera branch of
     * onActivityResult does not read the returned Intent; it crops whatever Uri openCamera stored
     * here.
     */
    private Uri photoUri;
    /**
     * Kept as a field so verifyPasswordThenUpdate can tell whether a password dialog is already
     * showing and not open a second one.
     */
    private VerificationDialog passwordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_profile));
        setRightIcon(R.drawable.ic_edit_white_20dp, this);
        // Views must be looked up before setListeners, populateFields and setFieldsEditable touch
        // them.
        initViews();
        setListeners();
        populateFields();
        tempFileHelper = new ImageFileHelper(this);
        // The screen opens read-only; onSaveClicked unlocks the fields on the first tap of the
        // toolbar icon.
        setFieldsEditable(false);
        setAddressVisible(session.isAddressVisible());
        // Caps typing at the session's maximum phone length; validateForm still checks the minimum
        // length.
        setMobileMaxLength(session.getMaxPhoneNumberLength());
        updateChangePasswordVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("PROFILE_ACTIVITY", String.valueOf(requestCode));
        // The crop library's error code is let through alongside RESULT_OK so that
        // handleCropResult can show the crop error message; cancelled picks fall through and do
        // nothing.
        if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            switch (requestCode) {
                case REQUEST_GALLERY_IMAGE:
                    handleGalleryResult(data);

                    break;

                case REQUEST_CAMERA_IMAGE:
                    processCameraImage();
                    break;

                case REQUEST_CROP_IMAGE:
                    handleCropResult(resultCode, data);
                    break;
            }
        }
    }

    /**
     * Only the change-password toggle is wired here. The image tap listener is attached and
     * removed by setFieldsEditable, and the toolbar icon's listener is set in onCreate.
     */
    protected void setListeners() {
        tvChangePassword.setOnClickListener(this);
    }

    @Override //Permission callback
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the permission request was interrupted, so nothing is
        // handled.
        if (grantResults.length > 0) {
            if (requestCode == REQUEST_PERMISSION) {
                handlePermissionResult(grantResults);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarRightIcon:
                onSaveClicked();
                break;

            case R.id.ivProfileImageSelect:
                checkPermissionsAndPickImage();
                break;

            case R.id.tvChangePassword:
                // Toggles the password section. When it opens, the scroll is posted to run after
                // layout so the newly visible fields are measured and fullScroll reaches the real
                // bottom.
                if (llChangePassword.getVisibility() == View.VISIBLE) {
                    llChangePassword.setVisibility(View.GONE);
                } else {
                    llChangePassword.setVisibility(View.VISIBLE);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Shows the camera or gallery chooser only when both CAMERA and READ_EXTERNAL_STORAGE are
     * already granted. Otherwise it asks for both, and handlePermissionResult continues from the
     * answer.
     */
    public void checkPermissionsAndPickImage() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onBackClicked() {
        AppUtils.hideKeyboard(this);
        onBackPressed();
    }

    protected void initViews() {
        etFirstName = (CustomFontEditTextView) findViewById(R.id.etProfileFirstName);
        etLastName = (CustomFontEditTextView) findViewById(R.id.etProfileLastName);
        etEmail = (CustomFontEditTextView) findViewById(R.id.etProfileEmail);
        etAddress = (CustomFontEditTextView) findViewById(R.id.etProfileAddress);
        etMobileNumber = (CustomFontEditTextView) findViewById(R.id.etProfileMobileNumber);
        etCountryCode = (CustomFontEditTextView) findViewById(R.id.etProfileCountryCode);
        etZipCode = (CustomFontEditTextView) findViewById(R.id.etProfileZipCode);
        ivProfileImage = (ImageView) findViewById(R.id.ivProfileImage);
        ivProfileImageSelect = (FrameLayout) findViewById(R.id.ivProfileImageSelect);
        etNewPassword = (CustomFontEditTextView) findViewById(R.id.etNewPassword);
        etConfirmPassword = (CustomFontEditTextView) findViewById(R.id.etConfirmPassword);
        tilZipCode = (TextInputLayout) findViewById(R.id.tilProfileZipCode);
        tilAddress = (TextInputLayout) findViewById(R.id.tilProfileAddress);
        llChangePassword = (LinearLayout) findViewById(R.id.llChangePassword);
        tvChangePassword = (CustomFontTextView) findViewById(R.id.tvChangePassword);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    /**
     * Runs the checks in order and stops at the first one that fails. It puts the error on that
     * field, focuses it, and returns true only when no message was set. Phone example: with a
     * session minimum of 8 and maximum of 10, "1234567" fails the length check and the message
     * reads the base text, then "8", the "or" text, "10" and the digits text.
     */
    protected boolean validateForm() {

        String errorMsg = null;
        View focusView = null;

        if (TextUtils.isEmpty(etFirstName.getText().toString().trim()))

        {
            errorMsg = getResources().getString(R.string.msg_please_enter_valid_name);
            etFirstName.setError(errorMsg);
            focusView = etFirstName;
        }
        else if (TextUtils.isEmpty((etLastName.getText().toString().trim())))
        {
            errorMsg = getResources().getString(R.string.msg_please_enter_valid_name);
            etLastName.setError(errorMsg);
            focusView = etLastName;
        }
        else if (TextUtils.isEmpty(etMobileNumber.getText().toString().trim()))
        {
            errorMsg = getResources().getString(R.string.msg_please_enter_valid_mobile_number);
            etMobileNumber.setError(errorMsg);
            focusView = etMobileNumber;
        }
        else if (etMobileNumber.getText().toString().trim().length() > session.getMaxPhoneNumberLength() ||
                etMobileNumber.getText().toString().trim().length() < session.getMinPhoneNumberLength()) {
            errorMsg = getResources().getString(R.string.msg_please_enter_valid_mobile_number)
                    + " " + session.getMinPhoneNumberLength() + getResources().getString(R.string.text_or) + session.getMaxPhoneNumberLength() + " " + getResources().getString(R.string.text_digits);
            etMobileNumber.setError(errorMsg);
            focusView = etMobileNumber;
        }
        else if (tvChangePassword.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(etNewPassword.getText().toString().trim()) &&
                etNewPassword.getText().toString().trim().length() < 6) {
            errorMsg = getString(R.string.msg_enter_valid_password);
            etNewPassword.setError(errorMsg);
            focusView = etNewPassword;
        }
        else if (tvChangePassword.getVisibility() == View.VISIBLE && !etNewPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_incorrect_confirm_password);
            etConfirmPassword.setError(errorMsg);
            focusView = etConfirmPassword;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches())
        {
            errorMsg = getResources().getString(R.string.msg_please_enter_valid_email);
            etEmail.setError(errorMsg);
            focusView = etEmail;
        }

        /*** Return Error ***/
        if (focusView != null)

        {
            focusView.requestFocus();
        }
        return TextUtils.isEmpty(errorMsg);
    }

    /**
     * The dialog closes itself after starting either source; the picked image returns through
     * onActivityResult.
     */
    public void showImageSourceDialog() {
        ChoosePictureDialog pictureDialog = new ChoosePictureDialog(this,
                getResources().getString(R.string.text_set_profile_photos)) {
            @Override
            public void onCameraClick() {
                openCamera();
                dismiss();
            }

            @Override
            public void onGalleryClick() {
                pickImageFromGallery();
                dismiss();
            }
        };
        pictureDialog.show();
    }

    private void pickImageFromGallery() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(galleryIntent, REQUEST_GALLERY_IMAGE);
    }

    /**
     * The camera app writes the full-size photo to the Uri given as EXTRA_OUTPUT. From Android N a
     * file Uri cannot be shared with another app, so a FileProvider content Uri is used, with the
     * package name as the authority, and read and write access is granted to the camera app
     * through the Intent flags.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = tempFileHelper.createImageFile();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            photoUri = FileProvider.getUriForFile(this,
                    getPackageName(), file);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        } else {
            photoUri = Uri.fromFile(file);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, REQUEST_CAMERA_IMAGE);

    }

    /**
     * Every field follows the flag except two. The country code is always disabled, although its
     * touch focus follows the flag. The email stays locked for social-login accounts. The image
     * picker is reachable only in edit mode, because its click listener is removed otherwise.
     */
    private void setFieldsEditable(boolean isEditable) {
        etFirstName.setEnabled(isEditable);
        etMobileNumber.setEnabled(isEditable);
        etLastName.setEnabled(isEditable);
        etAddress.setEnabled(isEditable);
        etCountryCode.setEnabled(false);
        etZipCode.setEnabled(isEditable);
        etNewPassword.setEnabled(isEditable);
        etConfirmPassword.setEnabled(isEditable);
        tvChangePassword.setEnabled(isEditable);

        etFirstName.setFocusableInTouchMode(isEditable);
        etMobileNumber.setFocusableInTouchMode(isEditable);
        etLastName.setFocusableInTouchMode(isEditable);
        etAddress.setFocusableInTouchMode(isEditable);
        etCountryCode.setFocusableInTouchMode(isEditable);
        etZipCode.setFocusableInTouchMode(isEditable);
        etNewPassword.setFocusableInTouchMode(isEditable);
        etConfirmPassword.setFocusableInTouchMode(isEditable);
        tvChangePassword.setFocusableInTouchMode(isEditable);

        if (TextUtils.isEmpty(session.getSocialId())) {
            etEmail.setEnabled(isEditable);
            etEmail.setFocusableInTouchMode(isEditable);
        } else {
            etEmail.setEnabled(false);
            etEmail.setFocusableInTouchMode(false);
        }

        if (isEditable) {
            ivProfileImageSelect.setOnClickListener(this);
        } else {
            ivProfileImageSelect.setOnClickListener(null);
        }
    }


    /**
     * Address and zip code are hidden together, according to a session setting. They are still
     * sent on save with whatever text they hold.
     */
    private void setAddressVisible(boolean isVisible) {
        tilAddress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tilZipCode.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Counts as changed only when the session requires email verification. The raw, untrimmed text
     * is compared, so adding a trailing space counts as a change.
     */
    private boolean isEmailChanged() {
        return session.isEmailVerificationRequired() && !TextUtils.equals(etEmail.getText().toString(), session.getEmail());
    }

    /**
     * Same rule as isEmailChanged, applied to the phone field and the SMS verification setting.
     */
    private boolean isPhoneChanged() {
        return session.isSmsVerificationRequired() && !TextUtils.equals(etMobileNumber.getText().toString(), session.getPhone());
    }

    /**
     * Password change is offered only to accounts without a social id. validateForm and
     * verifyPasswordThenUpdate use the same condition.
     */
    private void updateChangePasswordVisibility() {
        tvChangePassword.setVisibility(TextUtils.isEmpty(session.getSocialId()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Recomputed from the current field text on every call, not cached. Example: email
     * verification is required and the email was edited, but the phone still equals the session
     * phone, so the result is TYPE_EMAIL.
     */
    private int getOtpType() {
        if (isEmailChanged() && isPhoneChanged()) {
            return TYPE_BOTH;
        }
        if (isPhoneChanged()) {
            return TYPE_PHONE;
        }
        if (isEmailChanged()) {
            return TYPE_EMAIL;
        }
        return TYPE_NONE;
    }

    private void processCameraImage() {
        cropImage(photoUri);
    }

    /**
     * A null result Intent leaves photoUri untouched and starts no crop.
     */
    private void handleGalleryResult(Intent data) {
        if (data != null) {
            photoUri = data.getData();
            cropImage(photoUri);
        }
    }

    /**
     * Returns early if the dialog is already showing, so repeated denials do not stack dialogs.
     * The right button asks for both permissions again.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new CustomAlertDialog(this,
                getResources().getString(R.string.text_attention),
                getResources().getString(R.string.msg_reason_for_camera_permission),
                getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onLeftClick() {
                dismissPermissionDialog();
            }

            @Override
            public void onRightClick() {
                ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * The field is cleared after dismissing, so the next showCameraPermissionDialog builds a fresh
     * dialog.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * The indexes follow the request order: 0 is CAMERA and 1 is READ_EXTERNAL_STORAGE. The
     * explanation dialog appears only when the system says a rationale should be shown. Otherwise,
     * for example after a permanent denial, any open dialog is just closed.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
            }

        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
            }
        } else {
            showImageSourceDialog();
        }
    }

    /**
     * imagePath first gets the cropped file's path. The compression task later replaces it with
     * its own output path and then loads the preview from the crop Uri. A save made before the
     * task finishes therefore uploads the uncompressed crop.
     */
    private void handleCropResult(int resultCode, Intent data) {
        CropImageView.CropResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            photoUri = result.getUri();
            imagePath = photoUri.getPath();
            ImageCompressTask task = new ImageCompressTask(this);
            task.setImageCopyListener(new ImageCompressTask.ImageCopyListener() {
                @Override
                public void onImageCopied(String path) {
                    imagePath = path;
                    ImageLoader.with(ProfileActivity.this)
                            .load(photoUri)
                            .into(ivProfileImage);
                }
            });
            task.execute(imagePath);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            AppUtils.showToast(result.getError().getMessage(), this);
        }
    }

    /**
     * Replaces any existing input filters on the phone field with this single length filter.
     */
    private void setMobileMaxLength(int length) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        etMobileNumber.setFilters(filterArray);
    }

    /**
     * The enabled state of the first-name field acts as the mode flag. When it is disabled, the
     * tap only switches to edit mode and swaps the icon to a check mark. When it is enabled, a
     * valid form either goes straight to the password step, for TYPE_NONE, or requests codes for
     * the changed contact details.
     */
    private void onSaveClicked() {
        if (!etFirstName.isEnabled()) {
            setFieldsEditable(true);
            setRightIcon(R.drawable.ic_check_black_24dp, this);
        } else if (validateForm()) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", session.getProviderId());
                // The type is sent as the string "8", not as a number.
                json.put("type", String.valueOf(8));
                switch (getOtpType()) {
                    case TYPE_NONE:
                        verifyPasswordThenUpdate();
                        return;
                    case TYPE_EMAIL:
                        json.put("email", etEmail.getText().toString());
                        break;
                    case TYPE_PHONE:
                        json.put("phone", etMobileNumber.getText().toString());
                        json.put("country_phone_code", etCountryCode.getText().toString());
                        break;

                    case TYPE_BOTH:
                        json.put("email", etEmail.getText().toString());
                        json.put("phone", etMobileNumber.getText().toString());
                        json.put("country_phone_code", etCountryCode.getText().toString());
                        break;
                }
                requestOtp(json);
            } catch (JSONException e) {
                Logger.logError("REGISTER_FRAGMENT", e);
            }
        }
    }

    /**
     * Asks the server to send verification codes. The response carries those codes, and
     * showOtpDialog compares the provider's entry to them on the device. TYPE_NONE never reaches
     * here, because onSaveClicked returns before calling it.
     */
    private void requestOtp(JSONObject json) {
        AppUtils.showProgressDialog(this, false);
        ApiClient.getClient()
                .create(ApiInterface.class)
                .getOtpVerify(ApiClient.toRequestBody(json))
                .enqueue(new Callback<OtpResponse>() {
                    @Override
                    public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                        if (apiHelper.checkResponse(response)) {
                            AppUtils.hideProgressDialog();
                            if (response.body().isSuccess()) {
                                // The single-code cases pass an empty first hint and hide the
                                // secondary field, so the code is typed into the second field.
                                // Only TYPE_BOTH shows both fields, with email first and SMS
                                // second.
                                switch (getOtpType()) {
                                    case TYPE_PHONE:
                                        showOtpDialog(response.body().getOtpForEmail(), response.body().getOtpForSms(),
                                                "",
                                                getResources().getString(R.string.text_phone_otp), false);
                                        break;

                                    case TYPE_EMAIL:
                                        showOtpDialog(response.body().getOtpForEmail(), response.body().getOtpForSms(),
                                                "",
                                                getResources().getString(R.string.text_email_otp), false);
                                        break;

                                    case TYPE_BOTH:
                                        showOtpDialog(response.body().getOtpForEmail(), response.body().getOtpForSms(),
                                                getResources().getString(R.string.text_email_otp),
                                                getResources().getString(R.string.text_phone_otp), true);
                                        break;
                                }
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), ProfileActivity.this);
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
     * Both inputs accept numbers only. Verified flags are written to the session before
     * verifyPasswordThenUpdate, so updateProfile sends them as verified. A wrong code keeps the
     * dialog open and puts the error on the field that failed.
     */
    private void showOtpDialog(final String otpEmail, final String otpSms, String hintOne, String hintTwo, boolean shouldShowSecondary) {
        VerificationDialog dialog = new VerificationDialog(this,
                getResources().getString(R.string.text_verify_detail),
                getResources().getString(R.string.msg_verify_detail),
                getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_ok),
                hintOne,
                hintTwo,
                shouldShowSecondary,
                InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_CLASS_NUMBER) {
            @Override
            public void onLeftAction() {
                dismiss();
            }

            @Override
            public void onRightAction(CustomFontEditTextView etOne, CustomFontEditTextView etTwo) {

                switch (getOtpType()) {
                    case TYPE_PHONE:
                        if (TextUtils.equals(etTwo.getText().toString(), otpSms)) {
                            session.setPhoneNumberVerified(true);
                            dismiss();
                            verifyPasswordThenUpdate();
                        } else {
                            etTwo.setError(getResources().getString(R.string.msg_sms_otp_wrong));
                        }
                        break;

                    case TYPE_EMAIL:
                        if (TextUtils.equals(etTwo.getText().toString(), otpEmail)) {
                            session.setEmailVerified(true);
                            dismiss();
                            verifyPasswordThenUpdate();
                        } else {
                            etTwo.setError(getResources().getString(R.string.msg_email_otp_wrong));
                        }
                        break;

                    case TYPE_BOTH:
                        // The email code is checked first. When both codes are wrong, only the
                        // email field shows an error.
                        if (TextUtils.equals(etOne.getText().toString(), otpEmail)) {
                            if (TextUtils.equals(etTwo.getText().toString(), otpSms)) {
                                session.setEmailVerified(true);
                                session.setPhoneNumberVerified(true);
                                dismiss();
                                verifyPasswordThenUpdate();
                            } else {
                                etTwo.setError(getResources().getString(R.string.msg_sms_otp_wrong));
                            }
                        } else {
                            etOne.setError(getResources().getString(R.string.msg_email_otp_wrong));
                        }
                        break;
                }
            }
        };
        dialog.show();
    }

    /**
     * Manual-login accounts must re-enter their current password, which becomes old_password. An
     * empty entry keeps the dialog open with an error. Social accounts skip the dialog and update
     * with an empty password.
     */
    private void verifyPasswordThenUpdate() {
        if (TextUtils.isEmpty(session.getSocialId())) {
            if (passwordDialog != null && passwordDialog.isShowing()) {
                return;
            }
            passwordDialog = new VerificationDialog(this,
                    getResources().getString(R.string.text_verify_account),
                    getResources().getString(R.string.msg_enter_password_which_used_in_register),
                    getResources().getString(R.string.text_cancel),
                    getResources().getString(R.string.text_ok),
                    "",
                    getResources().getString(R.string.text_password),
                    false,
                    InputType.TYPE_CLASS_TEXT,
                    InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) {
                @Override
                public void onLeftAction() {
                    dismiss();
                }

                @Override
                public void onRightAction(CustomFontEditTextView otpView, CustomFontEditTextView passwordView) {
                    if (!passwordView.getText().toString().isEmpty()) {
                        dismiss();
                        updateProfile(passwordView.getText().toString());
                    } else
                        passwordView.setError(getString(R.string.msg_enter_password));

                }
            };
            passwordDialog.show();
        }
        else
            updateProfile("");
    }

    /**
     * Builds the text parts of the multipart request from the current fields and session flags.
     * Manual accounts send the entered old password and the new password field as typed; an empty
     * new password is sent as an empty value. Social accounts send empty passwords and their
     * social id.
     */
    private void updateProfile(String password) {
        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("server_token", ApiClient.toRequestBody(session.getServerToken()));
        data.put("provider_id", ApiClient.toRequestBody(session.getProviderId()));
        data.put("first_name", ApiClient.toRequestBody(etFirstName.getText().toString()));
        data.put("last_name", ApiClient.toRequestBody(etLastName.getText().toString()));
        data.put("phone", ApiClient.toRequestBody(etMobileNumber.getText().toString()));
        data.put("address", ApiClient.toRequestBody(etAddress.getText().toString()));
        data.put("zipcode", ApiClient.toRequestBody(etZipCode.getText().toString()));
        data.put("email", ApiClient.toRequestBody(etEmail.getText().toString()));
        data.put("is_phone_number_verified", ApiClient.toRequestBody(session.isPhoneNumberVerified()));
        data.put("is_email_verified", ApiClient.toRequestBody(session.isEmailVerified()));

        if (TextUtils.isEmpty(session.getSocialId())) {
            data.put("login_by", ApiClient.toRequestBody("manual"));
            data.put("old_password", ApiClient.toRequestBody(password));
            data.put("new_password", ApiClient.toRequestBody(etNewPassword.getText().toString()));
            data.put("social_id", ApiClient.toRequestBody(""));
        } else {
            data.put("login_by", ApiClient.toRequestBody("social"));
            data.put("old_password", ApiClient.toRequestBody(""));
            data.put("new_password", ApiClient.toRequestBody(""));
            data.put("social_id", ApiClient.toRequestBody(session.getSocialId()));
        }
        AppUtils.showProgressDialog(this, false);
        // The image part, named image_url, is built only when imagePath is set; otherwise null is
        // passed. On success a toast shows the server's message and the screen closes. A
        // well-formed response that does not parse as provider data shows the error-code toast
        // instead.
        ApiClient.getClient()
                .create(ApiInterface.class)
                .updateProfile(TextUtils.isEmpty(imagePath) ? null : ApiClient.createImagePart(this,
                        imagePath,
                        "image_url"),
                        data)
                .enqueue(new Callback<ProviderDataResponse>() {
                    @Override
                    public void onResponse(Call<ProviderDataResponse> call, Response<ProviderDataResponse> response) {
                        if (apiHelper.parseProviderData(response)) {
                            AppUtils.showToast(response.body().getMessage(), ProfileActivity.this);
                            onBackPressed();
                        } else if (response.isSuccessful()) {
                            AppUtils.showErrorToast(response.body().getErrorCode(), ProfileActivity.this);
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
     * Fills the fields from the session, then loads the profile image with the default avatar as
     * both placeholder and error image, and without a fade animation.
     */
    private void populateFields() {
        etFirstName.setText(session.getFirstName());
        etMobileNumber.setText(session.getPhone());
        etLastName.setText(session.getLastName());
        etAddress.setText(session.getAddress());
        etCountryCode.setText(session.getCountryPhoneCode());
        etZipCode.setText(session.getZipCode());
        etEmail.setText(session.getEmail());

        ImageRequest<Drawable> imageRequest = ImageLoader.with(ProfileActivity.this).load(session.getProfileImage());
        imageRequest.dontAnimate();
        imageRequest.placeholder(ResourcesCompat.getDrawable(getResources(),R.drawable.man_user,null));
        imageRequest.error(ResourcesCompat.getDrawable(getResources(),R.drawable.man_user,null));
        imageRequest.into(ivProfileImage);
    }

    /**
     * Starts the crop activity with guidelines shown. Its result returns to onActivityResult under
     * the library's crop request code.
     */
    public void cropImage(Uri uri) {
        CropImage.ActivityBuilder builder = CropImage.activity(uri);
        builder.setGuidelines(CropImageView.Guidelines.ON);
        builder.start(ProfileActivity.this);
    }

}
