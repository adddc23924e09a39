/*
 * Wraps the list under available_order next to the base fields; when the key is absent, Gson
 * leaves the list null rather than empty.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.AvailableOrder;

import java.util.List;

public class AvailableOrdersResponse extends BaseResponse {
    @SerializedName("available_order")
    private List<AvailableOrder> availableOrder;

    public List<AvailableOrder> getAvailableOrder() {
        return availableOrder;
    }
}
