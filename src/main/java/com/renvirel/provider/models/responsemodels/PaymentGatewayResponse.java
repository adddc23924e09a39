/*
 * Lists payment gateways along with the wallet balance and its currency code. The balance's JSON
 * key is wallet, mapped here to walletAmount, and a missing balance reads as 0.0, never null.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.PaymentGateway;

import java.util.List;

public class PaymentGatewayResponse extends BaseResponse {
    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;
    @SerializedName("wallet")
    private double walletAmount;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public double getWalletAmount() {
        return walletAmount;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }
}
