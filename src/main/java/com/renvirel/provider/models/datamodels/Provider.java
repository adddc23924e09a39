/*
 * Gson model of the provider's account as the server returns it: identity and contact details, a
 * session token, status flags, wallet, city, chosen vehicle and linked social ids. No field has a
 * setter, so a change to the account means parsing a new Provider. Missing string keys read as
 * null, missing flags as false and missing numbers as 0.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Provider {
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    /**
     * The server token is held as a plain string next to the profile data, so anything that logs
     * or prints the whole object also exposes it.
     */
    @SerializedName("server_token")
    private String serverToken;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("address")
    private String address;
    @SerializedName("zipcode")
    private String zipcode;
    /**
     * The dialling code is stored apart from the phone number; nothing here joins the two.
     */
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Six status flags sent by the server; none is derived from another in this class, and each is
     * false when its key is absent.
     */
    @SerializedName("is_online")
    private boolean isOnline;
    @SerializedName("is_active_for_job")
    private boolean isActiveForJob;
    @SerializedName("is_document_uploaded")
    private boolean isDocumentUploaded;
    @SerializedName("is_approved")
    private boolean isApproved;
    @SerializedName("is_phone_number_verified")
    private boolean isPhoneNumberVerified;
    @SerializedName("is_email_verified")
    private boolean isEmailVerified;
    @SerializedName("referral_code")
    private String referralCode;
    /**
     * The wallet balance is a double, and its currency code is a separate string that nothing here
     * applies to it.
     */
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;
    @SerializedName("wallet")
    private double wallet;
    /**
     * The city and vehicle are referenced by id strings only, not by nested objects.
     */
    @SerializedName("city_id")
    private String cityId;
    @SerializedName("selected_vehicle_id")
    private String selectedVehicleId;
    @SerializedName("unique_id")
    private int uniqueId;
    /**
     * The JSON key "social_ids" maps to a list, which is null when absent and may hold more than
     * one id.
     */
    @SerializedName("social_ids")
    private List<String> socialId;

    public String getId() {
        return id;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isIsOnline() {
        return isOnline;
    }

    public boolean isActiveForJob() {
        return isActiveForJob;
    }

    public boolean isIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public boolean isIsApproved() {
        return isApproved;
    }

    public boolean isIsPhoneNumberVerified() {
        return isPhoneNumberVerified;
    }

    public boolean isIsEmailVerified() {
        return isEmailVerified;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public double getWallet() {
        return wallet;
    }

    public String getCityId() {
        return cityId;
    }

    public String getSelectedVehicleId() {
        return selectedVehicleId;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public List<String> getSocialId() {
        return socialId;
    }
}
