/*
 * An invoice reply: a payment string, the currency and one OrderPayment object, all read by Gson.
 * payment is a plain string kept apart from the amounts inside orderPayment.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.OrderPayment;

public class InvoiceResponse extends BaseResponse {
    @SerializedName("payment")
    private String payment;
    @SerializedName("currency")
    private String currency;
    @SerializedName("order_payment")
    private OrderPayment orderPayment;

    public String getPayment() {
        return payment;
    }

    public String getCurrency() {
        return currency;
    }

    public OrderPayment getOrderPayment() {
        return orderPayment;
    }
}
