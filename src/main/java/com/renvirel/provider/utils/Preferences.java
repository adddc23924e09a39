/*
 * One instance, created from the application context, wraps one private SharedPreferences file.
 * Each setter writes its key through its own editor with apply, and each getter reads it back with
 * a fixed default. Text defaults to an empty string and most flags to false, the three sounds to
 * true, the wallet to 0, the phone lengths to 10 and 8, and the language to en. Two clear methods
 * remove keys in bulk: clearSession removes only the login keys, and clearPreferences removes
 * everything outside the kept settings. Several getters have names that differ from their setters
 * but read the same key.
 */
package com.renvirel.provider.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings and the logged-in provider's session, kept in one SharedPreferences
 * file.
 */
public class Preferences {
    private static final String PREF_NAME = "provider_preferences";

    /**
     * These string values are the stored keys, so changing one leaves existing data under the old
     * name. All 26 keys from here to MIN_PHONE_NUMBER_LENGTH lie outside the kept set, so
     * clearPreferences removes every one of them.
     */
    private static final String PROVIDER_ID = "provider_id";
    private static final String SERVER_TOKEN = "server_token";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String ADDRESS = "address";
    private static final String ZIP_CODE = "zip_code";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String COUNTRY_PHONE_CODE = "country_phone_code";
    private static final String EMAIL = "email";
    private static final String PROFILE_PICTURE = "profile_picture";
    private static final String ONLINE = "online";
    private static final String ACTIVE_FOR_JOB = "active_for_job";
    private static final String DOCUMENT_UPLOADED = "document_uploaded";
    private static final String VEHICLE_DOCUMENT_UPLOADED = "vehicle_document_uploaded";
    private static final String APPROVED = "approved";
    private static final String PHONE_NUMBER_VERIFIED = "phone_number_verified";
    private static final String EMAIL_VERIFIED = "email_verified";
    private static final String REFERRAL_CODE = "referral_code";
    private static final String WALLET_AMOUNT = "wallet_amount";
    private static final String WALLET_CURRENCY_CODE = "wallet_currency_code";
    private static final String CITY_ID = "city_id";
    private static final String SELECTED_VEHICLE_ID = "selected_vehicle_id";
    private static final String UNIQUE_ID = "unique_id";
    private static final String SOCIAL_ID = "social_id";
    private static final String MAX_PHONE_NUMBER_LENGTH = "max_phone_number_length";
    private static final String MIN_PHONE_NUMBER_LENGTH = "min_phone_number_length";

    /**
     * All 20 keys from here to the end of the list are in the kept set. A new key survives
     * clearPreferences only if it is also added there.
     */
    private static final String SHOW_OPTIONAL_FIELD = "show_optional_field";
    private static final String VERIFY_EMAIL = "verify_email";
    private static final String VERIFY_PHONE = "verify_phone";
    private static final String PROFILE_PICTURE_REQUIRED = "profile_picture_required";
    private static final String UPLOAD_DOCUMENTS_MANDATORY = "upload_documents_mandatory";
    private static final String IMAGE_BASE_URL = "image_base_url";
    private static final String GOOGLE_KEY = "google_key";
    private static final String LOGIN_BY_EMAIL = "login_by_email";
    private static final String LOGIN_BY_PHONE = "login_by_phone";
    private static final String LOGIN_BY_SOCIAL = "login_by_social";
    private static final String USE_REFERRAL = "use_referral";
    private static final String ADMIN_CONTACT_EMAIL = "admin_contact_email";
    private static final String ADMIN_CONTACT_PHONE_NUMBER = "admin_contact_phone_number";
    private static final String TERMS_AND_CONDITION_URL = "terms_and_condition_url";
    private static final String PRIVACY_POLICY_URL = "privacy_policy_url";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String LANGUAGE_CODE = "language_code";
    private static final String NEW_ORDER_SOUND_ON = "new_order_sound_on";
    private static final String PICK_UP_SOUND_ON = "pick_up_sound_on";
    private static final String PUSH_NOTIFICATION_SOUND_ON = "push_notification_sound_on";

    /** The provider's login, cleared by clearSession. */
    private static final String[] SESSION_KEYS = {PROVIDER_ID, SERVER_TOKEN, SOCIAL_ID};

    /** App settings, language, device token and sound choices, which survive clearPreferences. */
    private static final Set<String> KEPT_KEYS = new HashSet<>(Arrays.asList(SHOW_OPTIONAL_FIELD,
            VERIFY_EMAIL, VERIFY_PHONE, PROFILE_PICTURE_REQUIRED, UPLOAD_DOCUMENTS_MANDATORY,
            IMAGE_BASE_URL, GOOGLE_KEY, LOGIN_BY_EMAIL, LOGIN_BY_PHONE, LOGIN_BY_SOCIAL, USE_REFERRAL,
            ADMIN_CONTACT_EMAIL, ADMIN_CONTACT_PHONE_NUMBER, TERMS_AND_CONDITION_URL,
            PRIVACY_POLICY_URL, DEVICE_TOKEN, LANGUAGE_CODE, NEW_ORDER_SOUND_ON, PICK_UP_SOUND_ON,
            PUSH_NOTIFICATION_SOUND_ON));

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Preferences instance;
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads on first use still create only one instance.
     */
    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            // Prefers the application context, so the singleton holds no activity; falls back to
            // the given context when that returns null.
            instance = new Preferences(appContext != null ? appContext : context);
        }
        return instance;
    }

    /** Drops the provider's login: id, server token and social id. */
    public void clearSession() {
        SharedPreferences.Editor editor = preferences.edit();
        // All removals go into one editor, so a single apply writes them together.
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** Drops the remaining provider data, keeping the app settings, language, device token and sounds. */
    public void clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        // Removals collect in the editor and are applied only after the loop, so the map being
        // iterated is not changed under it. Session keys are not kept, so this also ends the
        // session: afterwards provider_id is gone and language_code remains.
        for (String key : preferences.getAll().keySet()) {
            if (!KEPT_KEYS.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    private void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getter called
        // right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        // Flags are stored as booleans, and reading one with getString or getInt throws
        // ClassCastException.
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private String getString(String key) {
        // An unset key reads as an empty string, so a missing value and an empty one cannot be
        // told apart.
        return preferences.getString(key, "");
    }

    public void setProviderId(String providerId) {
        // A session key, removed by both clear methods.
        putString(PROVIDER_ID, providerId);
    }

    public String getProviderId() {
        return getString(PROVIDER_ID);
    }

    public void setServerToken(String serverToken) {
        // Also a session key, removed by both clear methods.
        putString(SERVER_TOKEN, serverToken);
    }

    /** An empty token means no provider is logged in. */
    public String getServerToken() {
        return getString(SERVER_TOKEN);
    }

    public void setFirstName(String firstName) {
        putString(FIRST_NAME, firstName);
    }

    public String getFirstName() {
        return getString(FIRST_NAME);
    }

    public void setLastName(String lastName) {
        putString(LAST_NAME, lastName);
    }

    public String getLastName() {
        return getString(LAST_NAME);
    }

    public void setAddress(String address) {
        putString(ADDRESS, address);
    }

    public String getAddress() {
        return getString(ADDRESS);
    }

    public void setZipCode(String zipCode) {
        putString(ZIP_CODE, zipCode);
    }

    public String getZipCode() {
        return getString(ZIP_CODE);
    }

    public void setPhoneNumber(String phoneNumber) {
        putString(PHONE_NUMBER, phoneNumber);
    }

    /**
     * Reads the key written by setPhoneNumber.
     */
    public String getPhone() {
        return getString(PHONE_NUMBER);
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        putString(COUNTRY_PHONE_CODE, countryPhoneCode);
    }

    public String getCountryPhoneCode() {
        return getString(COUNTRY_PHONE_CODE);
    }

    public void setEmail(String email) {
        putString(EMAIL, email);
    }

    public String getEmail() {
        return getString(EMAIL);
    }

    /** The full URL: image base URL plus the relative path. */
    public void setProfilePicture(String profilePicture) {
        putString(PROFILE_PICTURE, profilePicture);
    }

    /**
     * Reads the key written by setProfilePicture.
     */
    public String getProfileImage() {
        return getString(PROFILE_PICTURE);
    }

    public void setOnline(boolean online) {
        // Like every setter, this uses one editor and one apply per call, so several setters in a
        // row make several writes.
        putBoolean(ONLINE, online);
    }

    public boolean isOnline() {
        // False when never set, as for every flag here except the three sounds.
        return preferences.getBoolean(ONLINE, false);
    }

    public void setActiveForJob(boolean activeForJob) {
        putBoolean(ACTIVE_FOR_JOB, activeForJob);
    }

    public boolean isActiveForJob() {
        return preferences.getBoolean(ACTIVE_FOR_JOB, false);
    }

    public void setDocumentUploaded(boolean documentUploaded) {
        // The document and approval flags are provider data and are removed by clearPreferences.
        putBoolean(DOCUMENT_UPLOADED, documentUploaded);
    }

    public boolean isDocumentUploaded() {
        return preferences.getBoolean(DOCUMENT_UPLOADED, false);
    }

    public void setVehicleDocumentUploaded(boolean vehicleDocumentUploaded) {
        putBoolean(VEHICLE_DOCUMENT_UPLOADED, vehicleDocumentUploaded);
    }

    public boolean isVehicleDocumentUploaded() {
        return preferences.getBoolean(VEHICLE_DOCUMENT_UPLOADED, false);
    }

    public void setApproved(boolean approved) {
        putBoolean(APPROVED, approved);
    }

    public boolean isApproved() {
        return preferences.getBoolean(APPROVED, false);
    }

    public void setPhoneNumberVerified(boolean phoneNumberVerified) {
        putBoolean(PHONE_NUMBER_VERIFIED, phoneNumberVerified);
    }

    public boolean isPhoneNumberVerified() {
        return preferences.getBoolean(PHONE_NUMBER_VERIFIED, false);
    }

    public void setEmailVerified(boolean emailVerified) {
        putBoolean(EMAIL_VERIFIED, emailVerified);
    }

    public boolean isEmailVerified() {
        return preferences.getBoolean(EMAIL_VERIFIED, false);
    }

    public void setReferralCode(String referralCode) {
        putString(REFERRAL_CODE, referralCode);
    }

    public String getReferralCode() {
        return getString(REFERRAL_CODE);
    }

    public void setWalletAmount(float walletAmount) {
        // Written with putFloat and read back with getFloat; 0 when unset.
        preferences.edit().putFloat(WALLET_AMOUNT, walletAmount).apply();
    }

    public float getWalletAmount() {
        return preferences.getFloat(WALLET_AMOUNT, 0f);
    }

    public void setWalletCurrencyCode(String walletCurrencyCode) {
        putString(WALLET_CURRENCY_CODE, walletCurrencyCode);
    }

    public String getWalletCurrencyCode() {
        return getString(WALLET_CURRENCY_CODE);
    }

    public void setCityId(String cityId) {
        // City and vehicle ids are text, empty when unset.
        putString(CITY_ID, cityId);
    }

    public String getCityId() {
        return getString(CITY_ID);
    }

    public void setSelectedVehicleId(String selectedVehicleId) {
        putString(SELECTED_VEHICLE_ID, selectedVehicleId);
    }

    public String getSelectedVehicleId() {
        return getString(SELECTED_VEHICLE_ID);
    }

    public void setUniqueId(int uniqueId) {
        // Written as an int under unique_id and removed by clearPreferences.
        putInt(UNIQUE_ID, uniqueId);
    }

    /** Empty for a manual account, which has to confirm its password. */
    public void setSocialId(String socialId) {
        putString(SOCIAL_ID, socialId);
    }

    /**
     * Session key, cleared together with the id and the token.
     */
    public String getSocialId() {
        return getString(SOCIAL_ID);
    }

    public void setMaxPhoneNumberLength(int maxPhoneNumberLength) {
        // The phone length limits are not kept, so after clearPreferences they read 10 and 8
        // again.
        putInt(MAX_PHONE_NUMBER_LENGTH, maxPhoneNumberLength);
    }

    public int getMaxPhoneNumberLength() {
        // 10 when no limit has been stored.
        return preferences.getInt(MAX_PHONE_NUMBER_LENGTH, 10);
    }

    public void setMinPhoneNumberLength(int minPhoneNumberLength) {
        putInt(MIN_PHONE_NUMBER_LENGTH, minPhoneNumberLength);
    }

    public int getMinPhoneNumberLength() {
        // 8 when no limit has been stored.
        return preferences.getInt(MIN_PHONE_NUMBER_LENGTH, 8);
    }

    /** The push token Firebase Cloud Messaging hands the app. */
    public void setDeviceToken(String deviceToken) {
        putString(DEVICE_TOKEN, deviceToken);
    }

    /**
     * Survives both clear methods, so the push token stays after the session is cleared.
     */
    public String getDeviceToken() {
        return getString(DEVICE_TOKEN);
    }

    public void setLanguageCode(String languageCode) {
        // Kept by both clear methods.
        putString(LANGUAGE_CODE, languageCode);
    }

    public String getLanguageCode() {
        // Defaults to en, unlike the other text getters, which default to empty.
        return preferences.getString(LANGUAGE_CODE, "en");
    }

    public void setShowOptionalField(boolean showOptionalField) {
        putBoolean(SHOW_OPTIONAL_FIELD, showOptionalField);
    }

    /** Whether the optional address and zip code fields are shown. */
    public boolean isAddressVisible() {
        return preferences.getBoolean(SHOW_OPTIONAL_FIELD, false);
    }

    public void setVerifyEmail(boolean verifyEmail) {
        putBoolean(VERIFY_EMAIL, verifyEmail);
    }

    /**
     * Reads the flag written by setVerifyEmail.
     */
    public boolean isEmailVerificationRequired() {
        return preferences.getBoolean(VERIFY_EMAIL, false);
    }

    public void setVerifyPhone(boolean verifyPhone) {
        putBoolean(VERIFY_PHONE, verifyPhone);
    }

    /**
     * Reads the flag written by setVerifyPhone.
     */
    public boolean isSmsVerificationRequired() {
        return preferences.getBoolean(VERIFY_PHONE, false);
    }

    public void setProfilePictureRequired(boolean profilePictureRequired) {
        putBoolean(PROFILE_PICTURE_REQUIRED, profilePictureRequired);
    }

    /**
     * Reads the flag written by setProfilePictureRequired.
     */
    public boolean isProfileImageRequired() {
        return preferences.getBoolean(PROFILE_PICTURE_REQUIRED, false);
    }

    public void setUploadDocumentsMandatory(boolean uploadDocumentsMandatory) {
        putBoolean(UPLOAD_DOCUMENTS_MANDATORY, uploadDocumentsMandatory);
    }

    public void setImageBaseUrl(String imageBaseUrl) {
        // Kept by clearPreferences along with the other server settings.
        putString(IMAGE_BASE_URL, imageBaseUrl);
    }

    /** Relative image paths are appended directly to this value. */
    public String getImageBaseUrl() {
        return getString(IMAGE_BASE_URL);
    }

    public void setGoogleKey(String googleKey) {
        // Stored under google_key and kept by clearPreferences.
        putString(GOOGLE_KEY, googleKey);
    }

    public void setLoginByEmail(boolean loginByEmail) {
        // The three login flags default to false, so with nothing stored all three read false.
        putBoolean(LOGIN_BY_EMAIL, loginByEmail);
    }

    public boolean isLoginByEmail() {
        return preferences.getBoolean(LOGIN_BY_EMAIL, false);
    }

    public void setLoginByPhone(boolean loginByPhone) {
        putBoolean(LOGIN_BY_PHONE, loginByPhone);
    }

    public boolean isLoginByPhone() {
        return preferences.getBoolean(LOGIN_BY_PHONE, false);
    }

    public void setLoginBySocial(boolean loginBySocial) {
        putBoolean(LOGIN_BY_SOCIAL, loginBySocial);
    }

    public boolean isLoginBySocial() {
        return preferences.getBoolean(LOGIN_BY_SOCIAL, false);
    }

    public void setUseReferral(boolean useReferral) {
        putBoolean(USE_REFERRAL, useReferral);
    }

    /**
     * Reads the flag written by setUseReferral.
     */
    public boolean isReferralEnabled() {
        return preferences.getBoolean(USE_REFERRAL, false);
    }

    public void setAdminContactEmail(String adminContactEmail) {
        putString(ADMIN_CONTACT_EMAIL, adminContactEmail);
    }

    /**
     * Reads the key written by setAdminContactEmail.
     */
    public String getAdminEmail() {
        return getString(ADMIN_CONTACT_EMAIL);
    }

    public void setAdminContactPhoneNumber(String adminContactPhoneNumber) {
        putString(ADMIN_CONTACT_PHONE_NUMBER, adminContactPhoneNumber);
    }

    /**
     * Reads the key written by setAdminContactPhoneNumber.
     */
    public String getContactPhone() {
        return getString(ADMIN_CONTACT_PHONE_NUMBER);
    }

    public void setTermsAndConditionUrl(String termsAndConditionUrl) {
        putString(TERMS_AND_CONDITION_URL, termsAndConditionUrl);
    }

    /**
     * Reads the key written by setTermsAndConditionUrl.
     */
    public String getTermsUrl() {
        return getString(TERMS_AND_CONDITION_URL);
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        putString(PRIVACY_POLICY_URL, privacyPolicyUrl);
    }

    /**
     * Reads the key written by setPrivacyPolicyUrl.
     */
    public String getPolicyUrl() {
        return getString(PRIVACY_POLICY_URL);
    }

    /**
     * Named put rather than set, but it writes through the same apply helper.
     */
    public void putNewOrderSoundOn(boolean on) {
        putBoolean(NEW_ORDER_SOUND_ON, on);
    }

    /** Also the sound played while a new delivery request counts down. */
    public boolean isNewOrderSoundOn() {
        // Defaults to true, so the sound is on until it is turned off.
        return preferences.getBoolean(NEW_ORDER_SOUND_ON, true);
    }

    public void putPickUpSoundOn(boolean on) {
        putBoolean(PICK_UP_SOUND_ON, on);
    }

    public boolean isPickUpSoundOn() {
        // True when unset, like the other two sounds.
        return preferences.getBoolean(PICK_UP_SOUND_ON, true);
    }

    public void putPushNotificationSoundOn(boolean on) {
        putBoolean(PUSH_NOTIFICATION_SOUND_ON, on);
    }

    public boolean isPushNotificationSoundOn() {
        // True when unset; kept, like the other sounds, by both clear methods.
        return preferences.getBoolean(PUSH_NOTIFICATION_SOUND_ON, true);
    }
}
