/*
 * Gson model of one saved payment card, holding its id, its last four digits and a default flag;
 * only the default flag can be changed after parsing.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Card {
    /**
     * Gson accepts either "_id" or "id" when reading, but writes the field back as "_id".
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("last_four")
    private String lastFour;
    @SerializedName("is_default")
    private boolean isDefault;

    public String getId() {
        return id;
    }

    public String getLastFour() {
        return lastFour;
    }

    public boolean isIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
