/*
 * The reply for one document: its image address, a unique code, an expiry date and the uploaded
 * flag. The date is kept as the string sent, so any parsing or format check is left to the caller.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class DocumentResponse extends BaseResponse {
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("unique_code")
    private String uniqueCode;
    @SerializedName("expired_date")
    private String expiredDate;
    @SerializedName("is_document_uploaded")
    private boolean isDocumentUploaded;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public boolean isIsDocumentUploaded() {
        return isDocumentUploaded;
    }
}
