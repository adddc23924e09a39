/*
 * Holds the wallet request entries from the server's reply, read by Gson from
 * "wallet_request_detail"; the getter returns null rather than an empty list when that key is
 * absent.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.WalletRequestDetail;

import java.util.List;

public class WalletTransactionResponse extends BaseResponse {
    @SerializedName("wallet_request_detail")
    private List<WalletRequestDetail> walletRequestDetail;

    public List<WalletRequestDetail> getWalletRequestDetail() {
        return walletRequestDetail;
    }
}
