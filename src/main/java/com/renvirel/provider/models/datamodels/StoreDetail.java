/*
 * Holds a store's name and image address as Gson reads them from JSON, and carries them between
 * Android components as a Parcelable. The parcel constructor reads the two strings in the order
 * writeToParcel writes them, name first, then image URL.
 */
package com.renvirel.provider.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StoreDetail implements Parcelable {
    @SerializedName("name")
    private String name;
    @SerializedName("image_url")
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Android reaches this through CREATOR; a field added to one method must go in the same slot
     * in the other, or later strings land in the wrong field.
     */
    protected StoreDetail(Parcel in) {
        name = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoreDetail> CREATOR = new Creator<StoreDetail>() {
        @Override
        public StoreDetail createFromParcel(Parcel in) {
            return new StoreDetail(in);
        }

        @Override
        public StoreDetail[] newArray(int size) {
            return new StoreDetail[size];
        }
    };
}
