/*
 * Holds the wallet history entries of the server's reply, read by Gson from "wallet_history";
 * callers get null, not an empty list, if that key is absent.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.WalletHistory;

import java.util.List;

public class WalletHistoryResponse extends BaseResponse {
    @SerializedName("wallet_history")
    private List<WalletHistory> walletHistory;

    public List<WalletHistory> getWalletHistory() {
        return walletHistory;
    }
}
