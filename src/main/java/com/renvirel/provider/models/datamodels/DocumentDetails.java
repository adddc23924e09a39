/*
 * Gson model of the rules for one kind of document: its name and three read-only flags. The flags
 * say whether an expiry date, a unique code or an upload at all belongs with it.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class DocumentDetails {
    @SerializedName("document_name")
    private String documentName;
    /**
     * Missing keys leave each flag false, so an absent flag reads the same as one sent as false.
     */
    @SerializedName("is_expired_date")
    private boolean isExpiredDate;
    @SerializedName("is_unique_code")
    private boolean isUniqueCode;
    @SerializedName("is_mandatory")
    private boolean isMandatory;

    public String getDocumentName() {
        return documentName;
    }

    public boolean isIsExpiredDate() {
        return isExpiredDate;
    }

    public boolean isIsUniqueCode() {
        return isUniqueCode;
    }

    public boolean isIsMandatory() {
        return isMandatory;
    }
}
