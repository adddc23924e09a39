package com.renvirel.provider;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.renvirel.provider.component.ChoosePictureDialog;
import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.component.VerificationDialog;
import com.renvirel.provider.models.datamodels.BankDetail;
import com.renvirel.provider.models.responsemodels.IsSuccessResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ImageFileHelper;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.Logger;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * This activity is used to add {@link BankDetail} to account with stripe.
 * {@link AddBankDetailActivity} perform add bank detail function.
 */
public class AddBankDetailActivity extends BaseActivity {

    /**
     * {@link Uri} : Uri image to upload document image.
     */
    private Uri imageUri;
    /**
     * {@link ImageFileHelper} : temp file manager.
     */
    private ImageFileHelper tempFileManager;
    /**
     * {@link CustomFontEditTextView} : EditText routingNumberField to add routing number.
     */
    private CustomFontEditTextView routingNumberField;
    /**
     * {@link CustomFontEditTextView} : EditText accountNumberField to add bank account number.
     */
    private CustomFontEditTextView accountNumberField;
    /**
     * {@link CustomFontEditTextView} : EditText accountHolderNameField editText to add account holder name.
     */
    private CustomFontEditTextView accountHolderNameField;
    private CustomFontEditTextView personalIdNumberField;
    /**
     * {@link CustomFontTextView} : TextView dobView to add dob of user.
     */
    private CustomFontTextView dobView;
    /**
     * This holds the cropped document image as a string. It stays null until a crop succeeds.
     */
    private String documentBase64;
    private ImageView documentImageView;
    /**
     * This is the permission rationale dialog. It is null when no rationale is showing.
     */
    private CustomAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_detail);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_bank_detail));
        setRightIcon(R.drawable.ic_check_black_24dp, this);
        // Binds the views. This has to run before setClickListeners, which uses them.
        initViews();
        setClickListeners();
        tempFileManager = new ImageFileHelper(this);
    }

    @Override
    protected void onBackClicked() {
        // Hides the keyboard so it does not stay open after the screen closes.
        AppUtils.hideKeyboard(this);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * <p>
     * This method initialize class member object.
     * </p>
     */
    protected void initViews() {
        routingNumberField = findViewById(R.id.etRoutingNumber);
        accountNumberField = findViewById(R.id.etBankAccountNumber);
        personalIdNumberField = findViewById(R.id.etPersonalIdNumber);
        accountHolderNameField = findViewById(R.id.etAccountHolderName);
        dobView = findViewById(R.id.tvDob);
        documentImageView = findViewById(R.id.ivDocumentImage);
    }

    /**
     * <p>
     * This method configure OnClickListner of class member object.
     * </p>
     */
    protected void setClickListeners() {
        dobView.setOnClickListener(this);
        documentImageView.setOnClickListener(this);
    }

    /**
     * This method is used to handle multiple click events.
     *
     * @param v - {@link View} view which is clicked.
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDob:
                showDatePicker();
                break;
            case R.id.ivDocumentImage:
                checkPermissionsAndPickImage();
                break;
            // The toolbar check icon submits. The password step happens only after every input
            // passes validation.
            case R.id.ivToolbarRightIcon:
                if (validateInputs()) {
                    verifyPasswordThenSubmit();
                }
                break;
        }
    }

    /**
     * Shows the photo source dialog if camera and storage permissions are granted, else requests them.
     */
    public void checkPermissionsAndPickImage() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showPhotoSourceDialog();
        } else {
            // Request code 3 routes the answer to handlePermissionResult through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * <p>
     * This method shows a dialog to choose between camera and gallery.
     * </p>
     */
    public void showPhotoSourceDialog() {
        new ChoosePictureDialog(this, getResources().getString(R.string.text_set_profile_photos)) {
            @Override
            public void onCameraClick() {
                // The dialog closes after the chosen intent is started.
                AddBankDetailActivity.this.openCamera();
                dismiss();
            }

            @Override
            public void onGalleryClick() {
                AddBankDetailActivity.this.openGallery();
                dismiss();
            }
        }.show();
    }

    /**
     * <p>
     * This method open gallery to fetch an data image.
     * </p>
     */
    private void openGallery() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(i, 1);
    }

    /**
     * <p>
     * This method open camera to capture the document image.
     * </p>
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = tempFileManager.createImageFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this,
                    getPackageName(),
                    photoFile);
            // These flags let the camera app write the photo through the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(photoFile);
        }
        // With EXTRA_OUTPUT set, the camera result carries no image data. handleCameraResult
        // therefore crops the Uri kept in imageUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 2);
    }

    /**
     * <p>
     * This method configure rationale dialog for runtime Camera permission.
     * </p>
     */
    private void showCameraPermissionRationale() {
        // This stops a second rationale dialog from being stacked on one that is already showing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new CustomAlertDialog(this, getResources().getString(R.string.text_attention), getResources().getString(R.string.msg_reason_for_camera_permission), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onLeftClick() {
                AddBankDetailActivity.this.dismissDialog();
            }

            @Override
            public void onRightClick() {
                // Asks for both permissions again, in the same order handlePermissionResult
                // expects.
                ActivityCompat.requestPermissions(AddBankDetailActivity.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                AddBankDetailActivity.this.dismissDialog();
            }
        };
        dialog.show();
    }

    /**
     * Dismisses the permission rationale dialog if it is showing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Setting this to null lets the next rationale call build a new dialog.
            dialog = null;
        }
    }

    /**
     * Starts cropping the image which the user picked from the gallery.
     *
     * @param data {@link Intent} data from onActivityResult()
     */
    private void handleGalleryResult(Intent data) {
        // data is null when the picker returns without a selection. Nothing is cropped then.
        if (null != data) { // checking empty selection
            imageUri = data.getData();
            startCrop(imageUri);
        }
    }

    /**
     * This method handles the gallery, camera and crop results.
     *
     * @param requestCode : request code of the started activity.
     * @param resultCode   : result code for activity result.
     * @param data        : data of activity result is of type {@link Intent}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("PROFILE_ACTIVITY", "" + requestCode);
        if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

            // Only RESULT_OK results and the crop's error get here, so a cancelled gallery, camera
            // or crop leaves the earlier image and documentBase64 unchanged.
            switch (requestCode) {
                case 1: // gallery
                    handleGalleryResult(data);
                    break;
                case 2: // camera
                    handleCameraResult();
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    handleCropResult(resultCode, data);
                    break;
            }
        }
    }

    /**
     * This method perform an crop for given uri.
     *
     * @param imageUri : {@link Uri} of the image to crop.
     */
    public void startCrop(final Uri imageUri) {
        CropImage.ActivityBuilder cropIntentBuilder = CropImage.activity(imageUri);
        cropIntentBuilder.setGuidelines(CropImageView.Guidelines.ON);
        cropIntentBuilder.start(this);
    }

    /**
     * Shows the cropped image in documentImageView and keeps it as the document.
     *
     * @param resultCode - {@link Integer} result code of the crop activity.
     * @param result     - {@link Intent} data of the crop activity.
     */
    private void handleCropResult(int resultCode, Intent result) {
        CropImageView.CropResult cropResult = CropImage.getActivityResult(result);
        if (resultCode == RESULT_OK) {
            imageUri = cropResult.getUri();
            ImageLoader.with(this).load(imageUri).into(documentImageView);
            try {
                // If the bitmap cannot be read, the image still shows in the view but
                // documentBase64 keeps its earlier value.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                documentBase64 = AppUtils.convertBitmapToString(bitmap);
            } catch (IOException e) {
                Logger.logError(AddBankDetailActivity.class.getSimpleName(), e);
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            AppUtils.showToast(cropResult.getError().getMessage(), this);
        }
    }

    /**
     * This method starts cropping the captured image.
     */
    private void handleCameraResult() {
        startCrop(imageUri);
    }

    /**
     * This method configure request permission callback.
     *
     * @param requestCode  - {@link Integer} which contains permission request code.
     * @param grantResults - {@link Integer} array of int which contains permission granted result for Camera/gallary access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the permission request is interrupted, so nothing is handled
        // in that case.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 3:
                    handlePermissionResult(grantResults);
                    break;
            }
        }
    }

    /**
     * This method is used to handle camera and gallery permission result.
     *
     * @param grantResults - {@link Integer} array which contains two results, one for camera and second for gallery.
     */
    private void handlePermissionResult(int[] grantResults) {
        // Index 0 is CAMERA and index 1 is READ_EXTERNAL_STORAGE, following the order of the
        // request array. If a denied permission has no rationale to show, the code falls through
        // to dismissDialog and shows nothing.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(AddBankDetailActivity.this, android.Manifest.permission.CAMERA)) {
                showCameraPermissionRationale();
                return;
            }
        } else {
            // The source dialog opens only when both permissions are granted.
            if (grantResults[1] != PackageManager.PERMISSION_DENIED) {
                showPhotoSourceDialog();
                return;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(AddBankDetailActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionRationale();
                return;
            }
        }
        dismissDialog();
    }

    /**
     * Validates the entered bank details.
     */
    protected boolean validateInputs() {
        // Checks run in field order and stop at the first failure, so only one error is shown at a
        // time. Returns true only when error is still null.
        String error = null;
        if (TextUtils.isEmpty(accountHolderNameField.getText().toString())) {
            error = getString(R.string.msg_plz_account_name);
            accountHolderNameField.requestFocus();
            accountHolderNameField.setError(error);
        } else if (TextUtils.isEmpty(accountNumberField.getText().toString().trim())) {
            error = getString(R.string.msg_plz_valid_account_number);
            accountNumberField.requestFocus();
            accountNumberField.setError(error);
        } else if (TextUtils.isEmpty(routingNumberField.getText().toString().trim())) {
            error = getString(R.string.msg_plz_valid_routing_number);
            routingNumberField.requestFocus();
            routingNumberField.setError(error);
        } else if (personalIdNumberField.getText().toString().length() != 9) {
            error = getString(R.string.msg_plz_valid_personal_id_number);
            personalIdNumberField.requestFocus();
            personalIdNumberField.setError(error);
        } else if (TextUtils.equals(dobView.getText().toString(), getResources().getString(R.string.text_dob))) {
            error = getString(R.string.msg_add_dob);
            AppUtils.showToast(error, this);
        } else if (TextUtils.isEmpty(documentBase64)) {
            error = getString(R.string.msg_add_document_image);
            AppUtils.showToast(error, this);
        }
        return TextUtils.isEmpty(error);
    }

    /**
     * This method shows a date picker dialog for picking the date of birth.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months start at 0, hence month + 1. There is no zero padding, so 5
                // March 1990 becomes "5-3-1990", and that string is what submitBankDetail sends as
                // dob.
                String getUserData = day + "-" + (month + 1) + "-" + year;
                dobView.setText(getUserData);
                dobView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));

            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, year, month, day);
        Calendar maxBirthDate = Calendar.getInstance();
        // The latest selectable birth date is today minus 13 years, so on 10 June 2024 the picker
        // stops at 10 June 2011. Day and month stay today's.
        maxBirthDate.set(Calendar.YEAR, maxBirthDate.get(Calendar.YEAR) - 13);
        datePickerDialog.getDatePicker().setMaxDate(maxBirthDate.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * <p>
     * Asks for the password when the user has no social id, then submits the bank detail.
     * </p>
     */
    private void verifyPasswordThenSubmit() {
        String socialId = session.getSocialId();
        if (TextUtils.isEmpty(socialId)) {
            // The password is asked for only when the user has no social id. Social users submit
            // with an empty password.
            VerificationDialog verificationDialog = new VerificationDialog(this, getResources().getString(R.string.text_verify_account), getResources().getString(R.string.msg_enter_password_which_used_in_register), getResources().getString(R.string.text_cancel), getResources().getString(R.string.text_ok), "", getResources().getString(R.string.text_password), false, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                @Override
                public void onLeftAction() {
                    dismiss();
                }

                @Override
                public void onRightAction(CustomFontEditTextView etFirst, CustomFontEditTextView etSecond) {
                    // The password is read from etSecond. An empty entry keeps the dialog open and
                    // shows an error instead of submitting.
                    if (!etSecond.getText().toString().isEmpty()) {
                        AddBankDetailActivity.this.submitBankDetail(etSecond.getText().toString());
                        dismiss();
                    } else {
                        etSecond.setError(AddBankDetailActivity.this.getString(R.string.msg_enter_password));
                    }
                }
            };
            verificationDialog.show();
        } else {
            submitBankDetail("");
        }
    }

    /**
     * Sends the bank detail to the server.
     */
    private void submitBankDetail(String password) {
        AppUtils.showProgressDialog(this, false);
        BankDetail bankDetail = new BankDetail();
        bankDetail.setBankHolderId(session.getProviderId());
        bankDetail.setBankHolderType(8);
        // Only the holder name is trimmed. The other fields are sent exactly as typed.
        bankDetail.setBankAccountHolderName(accountHolderNameField.getText().toString().trim());
        bankDetail.setPassword(password);
        bankDetail.setSocialId(session.getSocialId());
        bankDetail.setAccountNumber(accountNumberField.getText().toString());
        bankDetail.setDob(dobView.getText().toString());
        bankDetail.setPersonalIdNumber(personalIdNumberField.getText().toString());
        bankDetail.setRoutingNumber(routingNumberField.getText().toString());
        bankDetail.setDocument(documentBase64);
        bankDetail.setAccountHolderType("individual");
        // The app name is sent as the business name for an individual account holder.
        bankDetail.setBusinessName(getResources().getString(R.string.app_name));
        ApiClient.getClient().create(ApiInterface.class).getAddBankDetail(ApiClient.toRequestBody(bankDetail)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (!apiHelper.checkResponse(response)) {
                    return;
                }
                AppUtils.hideProgressDialog();
                // On success the caller receives RESULT_OK. A Stripe error message, if present, is
                // shown in a dialog; otherwise the error code is shown as a toast.
                if (response.body().isSuccess()) {
                    setResult(RESULT_OK);
                    finish();
                } else if (TextUtils.isEmpty(response.body().getStripeError())) {
                    AppUtils.showErrorToast(response.body().getErrorCode(), AddBankDetailActivity.this);
                } else {
                    showError(response.body().getStripeError());
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("BANK_DETAIL_ACTIVITY", t);
            }
        });
    }

    /**
     * Shows an error dialog with only the OK button.
     */
    protected void showError(String msg) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(this, getResources()
                .getString(R.string.text_error), msg, getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_ok)) {
            @Override
            public void onLeftClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                dismiss();
            }
        };
        // The left button is hidden, so the dialog offers only OK.
        alertDialog.btnLeft.setVisibility(View.GONE);
        alertDialog.show();
    }
}
