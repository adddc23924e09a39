package com.renvirel.provider;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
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
import com.renvirel.provider.models.datamodels.Documents;
import com.renvirel.provider.models.responsemodels.AllDocumentsResponse;
import com.renvirel.provider.models.responsemodels.DocumentResponse;
import com.renvirel.provider.parser.ApiClient;
import com.renvirel.provider.parser.ApiInterface;
import com.renvirel.provider.utils.AppUtils;
import com.renvirel.provider.utils.ImageCompressTask;
import com.renvirel.provider.utils.ImageFileHelper;
import com.renvirel.provider.utils.ImageLoader;
import com.renvirel.provider.utils.ImageRequest;
import com.renvirel.provider.utils.Logger;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The provider's own documents (type 8): the list, and per document a dialog that uploads an
 * image, a unique code and an expiry date, as AddVehicleActivity does for a vehicle's documents.
 * Opened with HOME_FRAGMENT set it is a gate: back asks to log out, and once every document is in
 * it goes home.
 */
public class DocumentActivity extends BaseActivity {

    public static final String TAG = DocumentActivity.class.getName();

    private RecyclerView documentsRecyclerView;
    private DocumentAdapter documentsAdapter;
    private List<Documents> documents;
    private boolean fromHomeFragment;
    private ImageFileHelper cameraFileResolver;
    private Uri imageUri;
    private String imagePath;
    private String expiredDate;
    private Dialog documentDialog;
    private ImageView documentImageView;
    private CustomFontEditTextView uniqueCodeEditText;
    private CustomFontEditTextView expireDateEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_documents));
        if (getIntent().getExtras() != null) {
            fromHomeFragment = getIntent().getExtras().getBoolean("HOME_FRAGMENT");
        }
        cameraFileResolver = new ImageFileHelper(this);
        documents = new ArrayList<>();
        documentsRecyclerView = (RecyclerView) findViewById(R.id.rcvDocument);
        setupDocumentsList();
        fetchAllDocuments();
    }

    private void setupDocumentsList() {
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

    private void fetchAllDocuments() {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", session.getProviderId());
            jsonObject.put("type", 8);
            jsonObject.put("server_token", session.getServerToken());
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiClient.getClient().create(ApiInterface.class).getAllDocument(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<AllDocumentsResponse>() {
            @Override
            public void onResponse(Call<AllDocumentsResponse> call, Response<AllDocumentsResponse> response) {
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        documents.clear();
                        documents.addAll(response.body().getDocuments());
                        documentsAdapter.notifyDataSetChanged();
                        onDocumentsState(response.body().isDocumentUploaded());
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), DocumentActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<AllDocumentsResponse> call, Throwable t) {
                Logger.logError(TAG, t);
            }
        });
    }

    private void onDocumentsState(boolean isDocumentUploaded) {
        session.setDocumentUploaded(isDocumentUploaded);
        if (fromHomeFragment && isDocumentUploaded) {
            goHome();
        }
    }

    private void showDocumentDialog(final int position) {
        if (documentDialog != null && documentDialog.isShowing()) {
            return;
        }
        final Documents document = documents.get(position);
        documentDialog = new Dialog(this);
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentDialog.setContentView(R.layout.dialog_document_upload);
        documentImageView = (ImageView) documentDialog.findViewById(R.id.ivDialogDocumentImage);
        uniqueCodeEditText = (CustomFontEditTextView) documentDialog.findViewById(R.id.etIdNumber);
        expireDateEditText = (CustomFontEditTextView) documentDialog.findViewById(R.id.etExpireDate);
        TextInputLayout expireDateLayout = (TextInputLayout) documentDialog.findViewById(R.id.tilExpireDate);
        TextInputLayout uniqueCodeLayout = (TextInputLayout) documentDialog.findViewById(R.id.tilNumberId);
        ((CustomFontTextView) documentDialog.findViewById(R.id.tvDialogDocumentTitle)).setText(document.getDocumentDetails().getDocumentName());
        ImageRequest<Drawable> request = ImageLoader.with(this).load(session.getImageBaseUrl() + document.getImageUrl());
        request.placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.uploading, null));
        request.error(ResourcesCompat.getDrawable(getResources(), R.drawable.uploading, null));
        request.into(documentImageView);
        imagePath = "";
        expiredDate = "";
        if (document.getDocumentDetails().isIsExpiredDate()) {
            expireDateLayout.setVisibility(View.VISIBLE);
            try {
                if (!TextUtils.isEmpty(document.getExpiredDate())) {
                    expiredDate = document.getExpiredDate();
                    expireDateEditText.setText(apiHelper.isoDateFormat.format(apiHelper.utcDateTimeFormat.parse(expiredDate)));
                }
            } catch (ParseException e) {
                Logger.logError(TAG, e);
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
                if (TextUtils.isEmpty(expireDateEditText.getText().toString()) && document.getDocumentDetails().isIsExpiredDate()) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_expire_date), DocumentActivity.this);
                } else if (TextUtils.isEmpty(uniqueCodeEditText.getText().toString().trim()) && document.getDocumentDetails().isIsUniqueCode()) {
                    uniqueCodeEditText.setError(getResources().getString(R.string.msg_plz_enter_document_unique_code));
                } else if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(document.getImageUrl())) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image), DocumentActivity.this);
                } else {
                    documentDialog.dismiss();
                    uploadDocument(position);
                }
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
                checkPermissionAndPickImage();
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
        documentDialog.setCancelable(false);
        documentDialog.show();
    }

    private void uploadDocument(final int position) {
        AppUtils.showProgressDialog(this, false);
        HashMap<String, RequestBody> documentFields = new HashMap<>();
        documentFields.put("document_id", ApiClient.toRequestBody(documents.get(position).getId()));
        if (documents.get(position).getDocumentDetails().isIsExpiredDate()) {
            documentFields.put("expired_date", ApiClient.toRequestBody(expiredDate));
        }
        documentFields.put("id", ApiClient.toRequestBody(session.getProviderId()));
        documentFields.put("unique_code", ApiClient.toRequestBody(uniqueCodeEditText.getText().toString()));
        documentFields.put("type", ApiClient.toRequestBody(8));
        documentFields.put("user_type_id", ApiClient.toRequestBody(session.getProviderId()));
        ApiClient.getClient().create(ApiInterface.class).uploadDocument(TextUtils.isEmpty(imagePath) ? null
                : ApiClient.createImagePart(this, imagePath, "image_url"), documentFields).enqueue(new Callback<DocumentResponse>() {
            @Override
            public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                imageUri = null;
                imagePath = "";
                if (apiHelper.checkResponse(response)) {
                    AppUtils.hideProgressDialog();
                    if (response.body().isSuccess()) {
                        Documents document = documents.get(position);
                        document.setImageUrl(response.body().getImageUrl());
                        document.setUniqueCode(response.body().getUniqueCode());
                        document.setExpiredDate(response.body().getExpiredDate());
                        documentsAdapter.notifyDataSetChanged();
                        if (response.body().isIsDocumentUploaded()) {
                            AppUtils.showToast(getResources().getString(R.string.msg_all_document_upload_successfully), DocumentActivity.this);
                        }
                        onDocumentsState(response.body().isIsDocumentUploaded());
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), DocumentActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<DocumentResponse> call, Throwable t) {
                Logger.logError(TAG, t);
                imageUri = null;
            }
        });
    }

    private void showExpireDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                // The field shows the date; expiredDate keeps the server format that is uploaded.
                expireDateEditText.setText(apiHelper.isoDateFormat.format(calendar.getTime()));
                expiredDate = apiHelper.utcDateTimeFormat.format(calendar.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // An expiry date cannot be in the past.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    private void checkPermissionAndPickImage() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        }
    }

    private void showImageSourceDialog() {
        new ChoosePictureDialog(this, getResources().getString(R.string.text_set_profile_photos)) {
            @Override
            public void onCameraClick() {
                launchCamera();
                dismiss();
            }

            @Override
            public void onGalleryClick() {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
                dismiss();
            }
        }.show();
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = cameraFileResolver.createImageFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName(), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: gallery, the picked image comes in the Intent; 2: camera, it was written to imageUri.
        if (requestCode == 1 && data != null) {
            imageUri = data.getData();
            useSelectedImage();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            useSelectedImage();
        }
    }

    private void useSelectedImage() {
        if (documentDialog != null && documentDialog.isShowing()) {
            imagePath = ImageFileHelper.getFileFromUri(this, getContentResolver(), imageUri).getPath();
            ImageCompressTask imageCompressTask = new ImageCompressTask(this);
            imageCompressTask.setImageCopyListener(new ImageCompressTask.ImageCopyListener() {
                @Override
                public void onImageCopied(String compressedFilePath) {
                    imagePath = compressedFilePath;
                    ImageLoader.with(DocumentActivity.this).load(imageUri).into(documentImageView);
                }
            });
            imageCompressTask.execute(imagePath);
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In gate mode the only ways out are uploading everything or logging out.
        if (fromHomeFragment) {
            showLogoutConfirmation();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    private void showLogoutConfirmation() {
        new CustomAlertDialog(this, getResources().getString(R.string.text_log_out),
                getResources().getString(R.string.msg_are_you_sure), getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_ok)) {
            @Override
            public void onLeftClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                logout();
                dismiss();
            }
        }.show();
    }

    @Override
    public void onClick(View view) {
    }
}
