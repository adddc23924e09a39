/*
 * The provider reply: the Provider object, a vehicle document flag, the phone number length bounds
 * and one VehicleDetail. The bounds are ints that read as 0 when absent, and nothing here checks
 * that min does not exceed max.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.Provider;
import com.renvirel.provider.models.datamodels.VehicleDetail;

public class ProviderDataResponse extends BaseResponse {
    @SerializedName("provider")
    private Provider provider;
    @SerializedName("is_vehicle_document_uploaded")
    private boolean isVehicleDocumentUploaded;
    @SerializedName("max_phone_number_length")
    private int maxPhoneNumberLength;
    @SerializedName("min_phone_number_length")
    private int minPhoneNumberLength;
    /**
     * A single VehicleDetail here, while Vehicle holds a list under the same vehicle_detail key.
     */
    @SerializedName("vehicle_detail")
    private VehicleDetail vehicleDetail;

    public Provider getProvider() {
        return provider;
    }

    public boolean isVehicleDocumentUploaded() {
        return isVehicleDocumentUploaded;
    }

    public int getMaxPhoneNumberLength() {
        return maxPhoneNumberLength;
    }

    public int getMinPhoneNumberLength() {
        return minPhoneNumberLength;
    }

    public VehicleDetail getVehicleDetail() {
        return vehicleDetail;
    }
}
