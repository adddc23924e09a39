/*
 * Holds the wallet balance and its currency code from the server's reply; a missing "wallet" key
 * leaves the balance at 0.0, and a missing code key leaves the code null.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class WalletResponse extends BaseResponse {
    @SerializedName("wallet")
    private double wallet;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }
}
