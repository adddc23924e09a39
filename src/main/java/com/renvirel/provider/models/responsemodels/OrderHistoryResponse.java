/*
 * Wraps the order_list array of past orders; if the key is missing, Gson leaves the list null, not
 * empty.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.OrderHistory;

import java.util.List;

public class OrderHistoryResponse extends BaseResponse {
    @SerializedName("order_list")
    private List<OrderHistory> orderList;

    public List<OrderHistory> getOrderList() {
        return orderList;
    }
}
