/*
 * Holds the vehicle list of the server's reply, read by Gson from "vehicle_list"; the getter
 * returns null, not an empty list, when the key is absent.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.Vehicle;

import java.util.List;

public class VehicleDetailResponse extends BaseResponse {
    @SerializedName("vehicle_list")
    private List<Vehicle> vehicleList;

    public List<Vehicle> getVehicleList() {
        return vehicleList;
    }
}
