/*
 * Gson fills the two image addresses from JSON, and Parcelable lets a detail travel alone or
 * inside a parceled Vehicle's list. The parcel constructor reads the vehicle image, then the map
 * pin image, matching writeToParcel; Vehicle rebuilds its list through this CREATOR, so changing
 * the order here breaks unparceling of vehicles as well.
 */
package com.renvirel.provider.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The admin vehicle type's images: the vehicle picture and the map pin. */
public class VehicleDetail implements Parcelable {
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("map_pin_image_url")
    private String mapPinImageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    protected VehicleDetail(Parcel in) {
        imageUrl = in.readString();
        mapPinImageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(mapPinImageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VehicleDetail> CREATOR = new Creator<VehicleDetail>() {
        @Override
        public VehicleDetail createFromParcel(Parcel in) {
            return new VehicleDetail(in);
        }

        @Override
        public VehicleDetail[] newArray(int size) {
            return new VehicleDetail[size];
        }
    };
}
