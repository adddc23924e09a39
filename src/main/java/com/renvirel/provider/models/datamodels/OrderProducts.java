/*
 * Gson model of a product group in an order: a product name and its list of OrderProductItem
 * entries, which is null when "items" is absent.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderProducts {
    @SerializedName("product_name")
    private String productName;
    @SerializedName("items")
    private List<OrderProductItem> items;

    public String getProductName() {
        return productName;
    }

    public List<OrderProductItem> getItems() {
        return items;
    }
}
