/*
 * Gson model of one choice inside a specification, with a name and a price that read as null and 0
 * when their keys are absent.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class SpecificationSubItem {
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private double price;

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }
}
