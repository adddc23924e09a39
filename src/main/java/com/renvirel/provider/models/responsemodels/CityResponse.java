/*
 * Lists cities under the cities key next to the base fields; a missing key leaves the list null.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.Cities;

import java.util.List;

public class CityResponse extends BaseResponse {
    @SerializedName("cities")
    private List<Cities> cities;

    public List<Cities> getCities() {
        return cities;
    }
}
