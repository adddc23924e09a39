/*
 * Gson model of a payment gateway entry: its id, display name and a payment key id, all read-only
 * after parsing.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class PaymentGateway {
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * The key id is kept as an opaque string and passed on unchanged.
     */
    @SerializedName("payment_key_id")
    private String paymentKeyId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPaymentKeyId() {
        return paymentKeyId;
    }
}
