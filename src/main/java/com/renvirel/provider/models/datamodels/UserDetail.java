/*
 * Holds a user's first name, last name and image string, filled by Gson from JSON or by hand
 * through the setters after the no-argument constructor. Instances cross Android components as a
 * Parcelable, and the parcel constructor must read the three strings in exactly the order
 * writeToParcel writes them.
 */
package com.renvirel.provider.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserDetail implements Parcelable {
    @SerializedName("user_first_name")
    private String userFirstName;
    @SerializedName("user_last_name")
    private String userLastName;
    @SerializedName("user_image")
    private String userImage;

    /**
     * Lets code build a detail empty and fill it with the setters; Gson can also use it when
     * reading JSON.
     */
    public UserDetail() {
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    /**
     * Reads first name, last name, then image, matching writeToParcel; adding a field at a
     * different position in one of the two methods shifts every string after it.
     */
    protected UserDetail(Parcel in) {
        userFirstName = in.readString();
        userLastName = in.readString();
        userImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userFirstName);
        dest.writeString(userLastName);
        dest.writeString(userImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };
}
