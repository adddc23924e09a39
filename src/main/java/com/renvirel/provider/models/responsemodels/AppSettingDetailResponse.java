/*
 * The app settings reply, read by Gson on top of the base fields: nine boolean switches, an image
 * base URL, a key string, admin contact details, terms and privacy URLs, and the update prompt
 * values. Every getter returns its field unchanged, so a key absent from the reply reads as false
 * for a boolean and null for a string.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class AppSettingDetailResponse extends BaseResponse {
    @SerializedName("is_show_optional_field")
    private boolean isShowOptionalField;
    @SerializedName("is_verify_email")
    private boolean isVerifyEmail;
    @SerializedName("is_verify_phone")
    private boolean isVerifyPhone;
    @SerializedName("is_profile_picture_required")
    private boolean isProfilePictureRequired;
    @SerializedName("is_upload_documents_mandatory")
    private boolean isUploadDocumentsMandatory;
    /**
     * The three login switches are read separately, so a reply can set any number of them,
     * including none.
     */
    @SerializedName("is_login_by_email")
    private boolean isLoginByEmail;
    @SerializedName("is_login_by_phone")
    private boolean isLoginByPhone;
    @SerializedName("is_login_by_social")
    private boolean isLoginBySocial;
    @SerializedName("is_use_referral")
    private boolean isUseReferral;
    /**
     * Returned as sent; nothing here joins it with image paths.
     */
    @SerializedName("image_base_url")
    private String imageBaseUrl;
    @SerializedName("google_key")
    private String googleKey;
    @SerializedName("admin_contact_email")
    private String adminContactEmail;
    @SerializedName("admin_contact_phone_number")
    private String adminContactPhoneNumber;
    @SerializedName("terms_and_condition_url")
    private String termsAndConditionUrl;
    @SerializedName("privacy_policy_url")
    private String privacyPolicyUrl;
    @SerializedName("is_open_update_dialog")
    private boolean isOpenUpdateDialog;
    /**
     * Read independently of is_open_update_dialog, so any combination of the two can arrive and
     * callers must decide between them.
     */
    @SerializedName("is_force_update")
    private boolean isForceUpdate;
    /**
     * A string rather than an int, so comparing it with the installed version needs parsing by the
     * caller.
     */
    @SerializedName("version_code")
    private String versionCode;

    public boolean isShowOptionalField() {
        return isShowOptionalField;
    }

    public boolean isVerifyEmail() {
        return isVerifyEmail;
    }

    public boolean isVerifyPhone() {
        return isVerifyPhone;
    }

    public boolean isProfilePictureRequired() {
        return isProfilePictureRequired;
    }

    public boolean isUploadDocumentsMandatory() {
        return isUploadDocumentsMandatory;
    }

    public boolean isLoginByEmail() {
        return isLoginByEmail;
    }

    public boolean isLoginByPhone() {
        return isLoginByPhone;
    }

    public boolean isLoginBySocial() {
        return isLoginBySocial;
    }

    public boolean isUseReferral() {
        return isUseReferral;
    }

    public String getImageBaseUrl() {
        return imageBaseUrl;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public String getAdminContactEmail() {
        return adminContactEmail;
    }

    public String getAdminContactPhoneNumber() {
        return adminContactPhoneNumber;
    }

    public String getTermsAndConditionUrl() {
        return termsAndConditionUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public boolean isOpenUpdateDialog() {
        return isOpenUpdateDialog;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
