/*
 * Built with setters and written to JSON by Gson; with no getters and no parcel support, it only
 * carries data outward. It bundles the provider id and token, a bank detail, a cash flag, a
 * description, a type code and the requested amount. Any field left unset keeps its Java default:
 * null for objects, false, 0 and 0.0 for primitives.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

/** The request body of createWithdrawalRequest. */
public class Withdrawal {
    @SerializedName("provider_id")
    private String providerId;
    @SerializedName("server_token")
    private String serverToken;
    /**
     * A single BankDetail, written by Gson as a nested JSON object under bank_detail.
     */
    @SerializedName("bank_detail")
    private BankDetail bankDetail;
    @SerializedName("is_payment_mode_cash")
    private boolean isPaymentModeCash;
    @SerializedName("description_for_request_wallet_amount")
    private String descriptionForRequestWalletAmount;
    /**
     * An int code passed through as set; this class gives it no meaning.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("requested_wallet_amount")
    private double requestedWalletAmount;

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setBankDetail(BankDetail bankDetail) {
        this.bankDetail = bankDetail;
    }

    public void setIsPaymentModeCash(boolean isPaymentModeCash) {
        this.isPaymentModeCash = isPaymentModeCash;
    }

    public void setDescriptionForRequestWalletAmount(String descriptionForRequestWalletAmount) {
        this.descriptionForRequestWalletAmount = descriptionForRequestWalletAmount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRequestedWalletAmount(double requestedWalletAmount) {
        this.requestedWalletAmount = requestedWalletAmount;
    }
}
