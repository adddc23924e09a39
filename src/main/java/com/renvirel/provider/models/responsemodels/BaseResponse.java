/*
 * Abstract, so it is used only through subclasses; Gson fills these private fields in each
 * subclass by reflection, so every reply type gets the same three getters.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/** The fields every server answer carries: success, error_code and message. */
public abstract class BaseResponse {
    @SerializedName("success")
    private boolean success;
    /**
     * Reads as 0 when the key is absent, since Gson leaves the int at its default.
     */
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
