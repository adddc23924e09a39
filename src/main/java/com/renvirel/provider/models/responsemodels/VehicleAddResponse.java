/*
 * Holds the vehicle from the server's add or update reply, read by Gson from the "vehicle" key;
 * null when that key is absent.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.Vehicle;

public class VehicleAddResponse extends BaseResponse {
    @SerializedName("vehicle")
    private Vehicle vehicle;

    public Vehicle getVehicle() {
        return vehicle;
    }
}
