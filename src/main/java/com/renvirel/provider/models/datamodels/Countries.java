/*
 * Gson model of one country entry: its id and name, its dialling code, the allowed phone number
 * lengths and a referral flag. Every field is read-only once parsed.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Countries {
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("country_name")
    private String countryName;
    /**
     * The dialling code is kept as text, so any prefix or leading zero in the JSON value is kept
     * as sent.
     */
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    /**
     * Both length limits are plain ints, so a key missing from the JSON leaves them at 0 and a
     * caller cannot tell "absent" from zero.
     */
    @SerializedName("max_phone_number_length")
    private int maxPhoneNumberLength;
    @SerializedName("min_phone_number_length")
    private int minPhoneNumberLength;
    @SerializedName("is_referral_provider")
    private boolean isReferralProvider;

    public String getId() {
        return id;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public int getMaxPhoneNumberLength() {
        return maxPhoneNumberLength;
    }

    public int getMinPhoneNumberLength() {
        return minPhoneNumberLength;
    }

    public boolean isReferralProvider() {
        return isReferralProvider;
    }
}
