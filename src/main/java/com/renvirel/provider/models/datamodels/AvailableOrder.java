/*
 * Gson fills the id from either "_id" or "id", and the list from the "order_list" array. Both
 * fields are read-only.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvailableOrder {
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("order_list")
    private List<Order> orderList;

    public String getId() {
        return id;
    }

    public List<Order> getOrderList() {
        return orderList;
    }
}
