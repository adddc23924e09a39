/*
 * Carries two codes as strings, one for email and one for SMS; a key absent from the reply leaves
 * its getter returning null.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class OtpResponse extends BaseResponse {
    @SerializedName("otp_for_email")
    private String otpForEmail;
    @SerializedName("otp_for_sms")
    private String otpForSms;

    public String getOtpForEmail() {
        return otpForEmail;
    }

    public String getOtpForSms() {
        return otpForSms;
    }
}
