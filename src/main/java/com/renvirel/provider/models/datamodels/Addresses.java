/*
 * Holds one address string that Gson reads from the "address" key, and can be passed between
 * components as a Parcelable.
 */
package com.renvirel.provider.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Addresses implements Parcelable {
    @SerializedName("address")
    private String address;

    public String getAddress() {
        return address;
    }

    /**
     * Reads the single string in the same order writeToParcel writes it. A field added to one must
     * be added to the other at the same point.
     */
    protected Addresses(Parcel in) {
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Addresses> CREATOR = new Creator<Addresses>() {
        @Override
        public Addresses createFromParcel(Parcel in) {
            return new Addresses(in);
        }

        @Override
        public Addresses[] newArray(int size) {
            return new Addresses[size];
        }
    };
}
