/*
 * Drives the document upload flow. fetchAllDocuments loads the owner's documents into the shared
 * list that the adapter shows, and a tap on a row opens showDocumentDialog for that position.
 * Tapping the dialog's image passes through the permission check and a camera or gallery choice.
 * The result comes back through onActivityResult into uploadSelectedImage, which compresses the
 * file and keeps its path in imagePath. Submit checks the fields and calls uploadDocument, which
 * posts a multipart request and writes the server's image URL, code and expiry back into the same
 * list entry.
 */
package com.renvirel.provider;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.renvirel.provider.adapter.DocumentAdapter;
import com.renvirel.provider.component.ChoosePictureDialog;
import com.renvirel.provider.component.CustomAlertDialog;
import com.renvirel.provider.component.CustomFontEditTextView;
import com.renvirel.provider.component.CustomFontTextView;
import com.renvirel.provider.interfaces.OnItemClickListener;
import com.renvirel.provider.interfaces.RecyclerItemTouchListener;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ImageCompressTask;
import com.renvirel.provider.utils.ImageFileHelper;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Logger;
import com.renvirel.provider.models.responsemodels.AllDocumentsResponse;
import com.renvirel.provider.models.responsemodels.DocumentResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of documents, each uploaded from its own dialog with an image from the camera or the
 * gallery, a unique code and an expiry date. AddVehicleActivity shows a vehicle's documents (type
 * 9) and DocumentActivity the provider's own (type 8). A subclass sets documents,
 * cameraFileResolver and documentsRecyclerView before setupDocumentsList and fetchAllDocuments.
 */
public abstract class DocumentUploadActivity extends BaseActivity {

    /**
     * Filled by the subclass; setupDocumentsList attaches the adapter and the row tap listener to
     * it.
     */
    protected RecyclerView documentsRecyclerView;
    /**
     * The adapter holds this same list, so changes show after notifyDataSetChanged.
     * fetchAllDocuments appends rows and uploadDocument updates them in place; row tap positions
     * index into it.
     */
    protected List<com.renvirel.provider.models.datamodels.Documents> documents;

    private DocumentAdapter documentsAdapter;
    /**
     * Creates the file that the camera writes into in launchCamera.
     */
    protected ImageFileHelper cameraFileResolver;
    /**
     * The picked or captured image. launchCamera sets it before the camera starts, or the gallery
     * result sets it. uploadSelectedImage reads it, and each upload reply clears it.
     */
    private Uri imageUri;
    /**
     * The dialog being edited; showDocumentDialog rebinds the view fields below to each new one it
     * builds.
     */
    private Dialog documentDialog;
    private ImageView documentImageView;
    private CustomFontEditTextView uniqueCodeEditText;
    private CustomFontEditTextView expireDateEditText;
    private TextInputLayout expireDateLayout;
    private TextInputLayout uniqueCodeLayout;
    /**
     * Holds at most one rationale dialog and is null again once dismissAttentionDialog closes it.
     */
    private CustomAlertDialog attentionDialog;
    /**
     * Path of the image to upload; when it is empty or null the request goes without an image
     * part.
     */
    private String imagePath;
    private CustomFontTextView documentTitleText;
    /**
     * Expiry in the API's UTC date-time format, as uploadDocument sends it; reset to empty each
     * time a dialog opens.
     */
    private String expiredDate;

    /** The id of the documents' owner, sent with the list fetch and with each upload. */
    protected abstract String getDocumentOwnerId();

    /** 8 for the provider's own documents, 9 for a vehicle's. */
    protected abstract int getDocumentType();

    /** The server token that fetchAllDocuments sends. */
    protected abstract String getDocumentServerToken();

    /** Runs after fetchAllDocuments has filled the list and stored the uploaded flag. */
    protected abstract void onDocumentsLoaded();

    /** Runs after a successful upload, once the session holds whether all documents are in. */
    protected void onDocumentUploaded() {
    }

    /**
     * Request code 1 is the gallery pick and 2 the camera capture. The camera writes to imageUri
     * itself and returns no uri, so only its result code is checked; the gallery's uri comes in
     * the intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("PROFILE_ACTIVITY", "" + requestCode);
        if (requestCode == 1) {
            handleGalleryResult(data);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            uploadSelectedImage();
        }
    }

    /**
     * Code 3 is the camera and storage request from checkPermissionsAndPickImage and from the
     * rationale retry. An empty result array, as when the request is interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && requestCode == 3) {
            handlePermissionResult(grantResults);
        }
    }

    /**
     * Sends the document at the given position as a multipart request, with text fields as request
     * bodies. The expiry goes only for documents that need one, taken from expiredDate as set by
     * the dialog or the date picker. On success the entry takes the server's values, the session's
     * all-uploaded flag is refreshed and onDocumentUploaded runs.
     */
    private void uploadDocument(final int position) {
        AppUtils.showProgressDialog(this, false);
        HashMap<String, RequestBody> documentFields = new HashMap<>();
        documentFields.put("document_id", ApiClient.toRequestBody(documents.get(position).getId()));
        if (documents.get(position).getDocumentDetails().isIsExpiredDate()) {
            documentFields.put("expired_date", ApiClient.toRequestBody(expiredDate));
        }
        documentFields.put("id", ApiClient.toRequestBody(getDocumentOwnerId()));
        documentFields.put("unique_code", ApiClient.toRequestBody(uniqueCodeEditText.getText().toString()));
        // This is the same type value that fetchAllDocuments sends with the owner's id.
        documentFields.put("type", ApiClient.toRequestBody(getDocumentType()));
        documentFields.put("user_type_id", ApiClient.toRequestBody(session.getProviderId()));
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // A null image part sends no image; the dialog allows this only when the document already
        // has a stored image URL.
        apiInterface.uploadDocument(TextUtils.isEmpty(imagePath) ? null : ApiClient.createImagePart(this, imagePath, "image_url"), documentFields).enqueue(new Callback<DocumentResponse>() {
            @Override
            public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                // Everything below runs only when apiHelper.checkResponse accepts the response.
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        // Both are cleared, so the next dialog starts without this image.
                        imageUri = null;
                        imagePath = "";
                        Logger.log("DOCUMENT", ApiClient.toJson(response.body()));
                        com.renvirel.provider.models.datamodels.Documents document = documents.get(position);
                        document.setImageUrl(response.body().getImageUrl());
                        document.setUniqueCode(response.body().getUniqueCode());
                        document.setExpiredDate(response.body().getExpiredDate());
                        // The entry is the object already held in the list, so this stores it back
                        // at the same position.
                        documents.set(position, document);
                        session.setDocumentUploaded(response.body().isIsDocumentUploaded());
                        documentsAdapter.notifyDataSetChanged();
                        // The toast says whether this upload completed the whole set, and
                        // otherwise shows the server's message.
                        if (response.body().isIsDocumentUploaded()) {
                            AppUtils.showToast(getResources().getString(R.string.msg_all_document_upload_successfully), DocumentUploadActivity.this);
                        } else {
                            AppUtils.showToast(response.body().getMessage(), DocumentUploadActivity.this);
                        }
                        // Called last so the subclass sees the updated session flag, as
                        // DocumentActivity does before going home.
                        onDocumentUploaded();
                    } else {
                        // A rejected upload also drops the chosen image, so it has to be picked
                        // again.
                        imageUri = null;
                        imagePath = "";
                        AppUtils.showErrorToast(response.body().getErrorCode(), DocumentUploadActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<DocumentResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                Logger.logError("REGISTER_FRAGMENT", t);
                imageUri = null;
            }
        });
    }

    /**
     * A pick with no result intent does nothing; otherwise the uri goes to uploadSelectedImage.
     */
    private void handleGalleryResult(Intent intent) {
        if (intent != null) {
            imageUri = intent.getData();
            uploadSelectedImage();
        }
    }

    /**
     * Creates the target file first and keeps its uri in imageUri, because the camera returns no
     * data and uploadSelectedImage reads the uri back.
     */
    private void launchCamera() {
        Intent Int = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = cameraFileResolver.createImageFile();

        // From Android 7.0 a file uri may not be passed to another app. A content uri from the
        // FileProvider registered under the package name is used instead, with read and write
        // granted to the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this,
                    getPackageName(),
                    file);
            Int.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Int.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(file);
        }
        Int.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The result comes back as request code 2 in onActivityResult.
        startActivityForResult(Int, 2);

    }

    /**
     * Both camera and storage must be granted before the source dialog opens; otherwise both are
     * requested together under code 3.
     */
    public void checkPermissionsAndPickImage() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }

    }

    /**
     * Reads the results in the order they were requested: camera at index 0, then storage at index
     * 1. A denial shows the rationale dialog only while the system still allows asking again. A
     * permanent denial just closes any open rationale. When both are granted, the image source
     * dialog opens.
     */
    private void handlePermissionResult(int[] grantResults) {
        int permissionResult = grantResults[0];

        if (permissionResult == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissAttentionDialog();
            }
        } else {
            permissionResult = grantResults[1];
            if (permissionResult == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showCameraPermissionDialog();
                } else {
                    dismissAttentionDialog();
                }
            } else {
                showImageSourceDialog();
            }
        }
    }

    /**
     * Builds a fresh dialog for the tapped row and rebinds the shared view fields to it. A tap
     * while a dialog is showing is ignored, so the fields stay tied to the visible dialog.
     */
    private void showDocumentDialog(final int position) {
        if (documentDialog != null && documentDialog.isShowing()) {
            return;
        }
        final com.renvirel.provider.models.datamodels.Documents document = documents.get(position);
        documentDialog = new Dialog(this);
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentDialog.setContentView(R.layout.dialog_document_upload);
        documentImageView = (ImageView) documentDialog.findViewById(R.id.ivDialogDocumentImage);
        uniqueCodeEditText = (CustomFontEditTextView) documentDialog.findViewById(R.id.etIdNumber);
        expireDateEditText = (CustomFontEditTextView) documentDialog.findViewById(R.id.etExpireDate);
        expireDateLayout = (TextInputLayout) documentDialog.findViewById(R.id.tilExpireDate);
        uniqueCodeLayout = (TextInputLayout) documentDialog.findViewById(R.id.tilNumberId);
        documentTitleText = (CustomFontTextView) documentDialog.findViewById(R.id.tvDialogDocumentTitle);
        documentTitleText.setText(document.getDocumentDetails().getDocumentName());
        // The stored image URL is joined to the session's base URL. The uploading drawable shows
        // while the image loads and if it fails.
        ImageRequest<Drawable> builder = ImageLoader.with(this).load(session.getImageBaseUrl() + document.getImageUrl());
        // Caching is turned off, so the image is fetched again each time the dialog opens.
        builder.noCache();
        builder.placeholder(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.uploading, null));
        builder.error(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.uploading, null));
        builder.into(documentImageView);
        // Cleared first so that a date from an earlier dialog is not sent with this document.
        expiredDate = "";
        if (document.getDocumentDetails().isIsExpiredDate()) {
            expireDateLayout.setVisibility(View.VISIBLE);
            try {
                // The assignment inside the call keeps the stored expiry in expiredDate in API
                // format, so an unchanged date is sent back as it was, while the field shows it in
                // display format. An empty stored date leaves both empty.
                expireDateEditText.setText(TextUtils.isEmpty(document.getExpiredDate()) ? "" : apiHelper.isoDateFormat.format(apiHelper.utcDateTimeFormat.parse((expiredDate = document.getExpiredDate()))));
            } catch (ParseException e) {
                // If the stored date does not parse, the field is left unset but expiredDate
                // already holds the raw value.
                Logger.logError(DocumentAdapter.class.getName(), e);
            }
        } else {
            expireDateLayout.setVisibility(View.GONE);
        }
        if (document.getDocumentDetails().isIsUniqueCode()) {
            uniqueCodeLayout.setVisibility(View.VISIBLE);
            uniqueCodeEditText.setText(document.getUniqueCode());
        } else {
            uniqueCodeLayout.setVisibility(View.GONE);
        }
        documentDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first problem: a required expiry that is
                // missing, then a required code, then no image at all. The code problem is shown
                // on its field, the others as a toast. For example, a document that needs both,
                // with the expiry field empty, reports the expiry first.
                int message;
                if (TextUtils.isEmpty(expireDateEditText.getText().toString()) && document.getDocumentDetails().isIsExpiredDate()) {
                    message = R.string.msg_plz_enter_document_expire_date;
                } else if (TextUtils.isEmpty(uniqueCodeEditText.getText().toString().trim()) && document.getDocumentDetails().isIsUniqueCode()) {
                    uniqueCodeEditText.setError(getResources().getString(R.string.msg_plz_enter_document_unique_code));
                    return;
                } else if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(document.getImageUrl())) {
                    // An image is required only when there is neither a newly picked one nor one
                    // already on the server.
                    message = R.string.msg_plz_select_document_image;
                } else {
                    // The dialog is dismissed before the upload, and uploadDocument still reads
                    // uniqueCodeEditText from it.
                    documentDialog.dismiss();
                    uploadDocument(position);
                    return;
                }
                AppUtils.showToast(getResources().getString(message), DocumentUploadActivity.this);
            }
        });
        documentDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentDialog.dismiss();
            }
        });
        documentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionsAndPickImage();
            }
        });
        expireDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpireDatePicker();
            }
        });
        WindowManager.LayoutParams layoutParams = documentDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        documentDialog.getWindow().setAttributes(layoutParams);
        // Back presses and outside taps do not close it; only cancel or a valid submit does.
        documentDialog.setCancelable(false);
        documentDialog.show();
    }

    /**
     * Accepts any image type; the chosen uri returns as request code 1.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    /**
     * Nulls the field only when the dialog was showing, and after that showCameraPermissionDialog
     * builds a new one.
     */
    private void dismissAttentionDialog() {
        if (attentionDialog != null && attentionDialog.isShowing()) {
            attentionDialog.dismiss();
            attentionDialog = null;
        }
    }

    /**
     * Posts the owner id, document type and server token as one JSON body. On success the server's
     * documents are appended to the shared list rather than replacing it. The session flag is then
     * stored and onDocumentsLoaded runs. A failure only hides the progress dialog.
     */
    protected void fetchAllDocuments() {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", getDocumentOwnerId());
            jsonObject.put("type", getDocumentType());
            jsonObject.put("server_token", getDocumentServerToken());
        } catch (JSONException e) {
            Logger.logError("DOCUMENT_ACTIVITY", e);
        }
        ApiClient.getClient().create(ApiInterface.class).getAllDocument(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<AllDocumentsResponse>() {
            @Override
            public void onResponse(Call<AllDocumentsResponse> call, Response<AllDocumentsResponse> response) {
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        documents.addAll(response.body().getDocuments());
                        session.setDocumentUploaded(response.body().isDocumentUploaded());
                        documentsAdapter.notifyDataSetChanged();
                        onDocumentsLoaded();
                    }
                }
            }

            @Override
            public void onFailure(Call<AllDocumentsResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
            }
        });
    }

    /**
     * Needs documents and documentsRecyclerView set first. A tap opens the upload dialog for that
     * row; a long tap does nothing.
     */
    protected void setupDocumentsList() {
        documentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        documentsAdapter = new DocumentAdapter(documents);
        documentsRecyclerView.setAdapter(documentsAdapter);
        documentsRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        documentsRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, documentsRecyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDocumentDialog(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Shown while the system still allows asking again. The left button gives up, and the right
     * one asks for both permissions again.
     */
    private void showCameraPermissionDialog() {
        if (attentionDialog != null && attentionDialog.isShowing()) {
            return;
        }
        attentionDialog = new CustomAlertDialog(this, getResources().getString(R.string.text_attention), getResources().getString(R.string.msg_reason_for_camera_permission), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onLeftClick() {
                dismissAttentionDialog();
            }

            @Override
            public void onRightClick() {
                // This uses the same code 3 as checkPermissionsAndPickImage, so the retry lands in
                // handlePermissionResult again.
                ActivityCompat.requestPermissions(DocumentUploadActivity.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                dismissAttentionDialog();
            }
        };
        attentionDialog.show();
    }

    /**
     * The date is read from the picker when the select button is pressed; the date set listener
     * has an empty body.
     */
    private void showExpireDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int date = calendar.get(Calendar.DATE);

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            }
        };
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener, year, month, date);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.text_select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only when a document dialog exists. The picked year, month and day replace
                // today's in the same calendar, which keeps the current time of day.
                if (documentDialog != null && datePickerDialog.isShowing()) {
                    calendar.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                    calendar.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                    // The field gets the display format and expiredDate gets the API format, which
                    // uploadDocument sends.
                    expireDateEditText.setText(apiHelper.isoDateFormat.format(calendar.getTime()));
                    expiredDate = apiHelper.utcDateTimeFormat.format(calendar.getTime());
                }
            }
        });
        // The calendar still holds the current time when the dialog opens, so today is the
        // earliest date that can be picked.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Runs only while a document dialog is open. Resolves imageUri to a file, sets imagePath to it
     * and starts ImageCompressTask. When the task calls back, imagePath becomes the compressed
     * file and the preview loads the image from imageUri.
     */
    private void uploadSelectedImage() {
        if (documentDialog != null && documentDialog.isShowing()) {

            // Until the task calls back, imagePath points at the uncompressed file.
            imagePath = ImageFileHelper.getFileFromUri(this, getContentResolver(), imageUri).getPath();
            final ImageCompressTask imageCompressTask = new ImageCompressTask(this);
            imageCompressTask.setImageCopyListener(new ImageCompressTask.ImageCopyListener() {
                @Override
                public void onImageCopied(String compressedFilePath) {
                    imagePath = compressedFilePath;
                    ImageLoader
                            .with(DocumentUploadActivity.this)
                            .load(imageUri)
                            .into(documentImageView);
                }
            });
            imageCompressTask.execute(imagePath);
        }
    }

    /**
     * Each choice starts its picker and then closes the dialog; the results come back through
     * onActivityResult.
     */
    public void showImageSourceDialog(){
        new ChoosePictureDialog(this, getResources().getString(R.string.text_set_profile_photos)) {
            @Override
            public void onCameraClick() {
                launchCamera();
                dismiss();
            }

            @Override
            public void onGalleryClick() {
                pickImageFromGallery();
                dismiss();
            }
        }.show();
    }
}
