/*
 * Gson model of one uploaded document as the server returns it. The id and the nested rule set are
 * fixed after parsing. The image URL, unique code and expiry date have setters, so callers can
 * replace them in place.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Documents {
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    /**
     * Holds the DocumentDetails rules for this document; it stays null if the JSON has no
     * "document_details" key.
     */
    @SerializedName("document_details")
    private DocumentDetails documentDetails;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("unique_code")
    private String uniqueCode;
    /**
     * The expiry date is an unparsed string; nothing here checks its format or compares it to the
     * current time.
     */
    @SerializedName("expired_date")
    private String expiredDate;

    public String getId() {
        return id;
    }

    public DocumentDetails getDocumentDetails() {
        return documentDetails;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }
}
