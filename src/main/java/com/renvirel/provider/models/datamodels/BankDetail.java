/*
 * Carries a bank account through Gson field names and is Serializable, so it can be passed whole.
 * Fields read from a listing have getters. Fields needed only in requests, such as the token,
 * password and personal data, have setters alone.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A bank account as listed by the server, and the request body of the bank-detail calls. */
public class BankDetail implements Serializable {
    /**
     * Gson accepts either "_id" or "id" when reading, and writes "_id".
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("bank_detail_id")
    private String bankDetailId;
    @SerializedName("bank_holder_id")
    private String bankHolderId;
    /**
     * This is an int, so it stays 0 until setBankHolderType is called.
     */
    @SerializedName("bank_holder_type")
    private int bankHolderType;
    @SerializedName("server_token")
    private String serverToken;
    @SerializedName("social_id")
    private String socialId;
    @SerializedName("password")
    private String password;
    @SerializedName("bank_account_holder_name")
    private String bankAccountHolderName;
    @SerializedName("account_number")
    private String accountNumber;
    @SerializedName("routing_number")
    private String routingNumber;
    @SerializedName("dob")
    private String dob;
    @SerializedName("personal_id_number")
    private String personalIdNumber;
    @SerializedName("document")
    private String document;
    @SerializedName("account_holder_type")
    private String accountHolderType;
    @SerializedName("business_name")
    private String businessName;
    /**
     * It can be both read and set, so its value can change on the device after parsing.
     */
    @SerializedName("is_selected")
    private boolean isSelected;

    public String getId() {
        return id;
    }

    /**
     * Setters without a matching getter fill request-only values. A String field that is never set
     * stays null.
     */
    public void setBankDetailId(String bankDetailId) {
        this.bankDetailId = bankDetailId;
    }

    public void setBankHolderId(String bankHolderId) {
        this.bankHolderId = bankHolderId;
    }

    public void setBankHolderType(int bankHolderType) {
        this.bankHolderType = bankHolderType;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Holder name, account number and routing number have both getters and setters, so they can be
     * shown from a listing and sent back in a request.
     */
    public String getBankAccountHolderName() {
        return bankAccountHolderName;
    }

    public void setBankAccountHolderName(String bankAccountHolderName) {
        this.bankAccountHolderName = bankAccountHolderName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setPersonalIdNumber(String personalIdNumber) {
        this.personalIdNumber = personalIdNumber;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setAccountHolderType(String accountHolderType) {
        this.accountHolderType = accountHolderType;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
