/*
 * Gson model of a city entry with its id, read from "_id" or "id", and its nickname; neither can
 * be changed after parsing.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Cities {
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("city_nick_name")
    private String cityNickName;

    public String getId() {
        return id;
    }

    public String getCityNickName() {
        return cityNickName;
    }
}
