package com.renvirel.provider;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvirel.provider.utils.ImageFileHelper;

import java.util.ArrayList;

/**
 * The provider's own documents (type 8), listed and uploaded as DocumentUploadActivity does.
 * Opened with HOME_FRAGMENT set it is a gate: back asks to log out, and once every document is in
 * it goes home.
 */
public class DocumentActivity extends DocumentUploadActivity {

    private boolean fromHomeFragment;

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

    @Override
    protected String getDocumentOwnerId() {
        return session.getProviderId();
    }

    @Override
    protected int getDocumentType() {
        return 8;
    }

    @Override
    protected String getDocumentServerToken() {
        return session.getServerToken();
    }

    @Override
    protected void onDocumentsLoaded() {
        onDocumentUploaded();
    }

    @Override
    protected void onDocumentUploaded() {
        // In gate mode the screen goes home once every document is in, after a load or an upload.
        if (fromHomeFragment && session.isDocumentUploaded()) {
            goHome();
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

    @Override
    public void onClick(View view) {
    }
}
