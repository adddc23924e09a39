/*
 * Lists countries under the countries key next to the base fields; a missing key leaves the list
 * null, not empty.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.Countries;

import java.util.List;

public class CountriesResponse extends BaseResponse {
    @SerializedName("countries")
    private List<Countries> countries;

    public List<Countries> getCountries() {
        return countries;
    }
}
