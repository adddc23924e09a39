/*
 * Gson model of one specification on an ordered item: a name, a price and a list of
 * SpecificationSubItem choices. The list is null when the "list" key is missing.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Specifications {
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private double price;
    @SerializedName("list")
    private List<SpecificationSubItem> list;

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public List<SpecificationSubItem> getList() {
        return list;
    }
}
