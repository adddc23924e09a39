/*
 * Adds a list of documents and one uploaded flag to the base success, code and message; Gson fills
 * both from the same reply, and a missing list stays null.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.Documents;

import java.util.List;

public class AllDocumentsResponse extends BaseResponse {
    @SerializedName("documents")
    private List<Documents> documents;
    @SerializedName("is_document_uploaded")
    private boolean isDocumentUploaded;

    public List<Documents> getDocuments() {
        return documents;
    }

    public boolean isDocumentUploaded() {
        return isDocumentUploaded;
    }
}
