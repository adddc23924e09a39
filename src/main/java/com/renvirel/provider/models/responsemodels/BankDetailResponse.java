/*
 * Holds a list of bank details under bank_detail, while Withdrawal sends a single BankDetail under
 * that same key.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.BankDetail;

import java.util.List;

public class BankDetailResponse extends BaseResponse {
    @SerializedName("bank_detail")
    private List<BankDetail> bankDetail;

    public List<BankDetail> getBankDetail() {
        return bankDetail;
    }
}
