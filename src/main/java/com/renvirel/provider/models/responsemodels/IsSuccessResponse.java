/*
 * Adds a Stripe error string, two status flags and a request count to the base fields. A key the
 * reply lacks leaves false, zero or null, so a caller cannot tell an absent flag from a false one.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class IsSuccessResponse extends BaseResponse {
    @SerializedName("stripe_error")
    private String stripeError;
    @SerializedName("is_online")
    private boolean isOnline;
    @SerializedName("is_active_for_job")
    private boolean isActiveForJob;
    @SerializedName("request_count")
    private int requestCount;

    public String getStripeError() {
        return stripeError;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isActiveForJob() {
        return isActiveForJob;
    }

    public int getRequestCount() {
        return requestCount;
    }
}
