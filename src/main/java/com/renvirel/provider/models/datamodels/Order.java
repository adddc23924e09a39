/*
 * Order summary parsed by Gson that also implements Parcelable, so it can be flattened into an
 * Android Parcel and rebuilt on the other side. The constructor and writeToParcel must handle the
 * fields in exactly the same order, because a Parcel stores bare values without keys. Each
 * Addresses list is written and read through Addresses.CREATOR, so that type must itself be
 * Parcelable. No setters exist, so an instance changes only by being rebuilt.
 */
package com.renvirel.provider.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Order implements Parcelable {
    @SerializedName("estimated_time_for_ready_order")
    private String estimatedTimeForReadyOrder;
    @SerializedName("store_name")
    private String storeName;
    @SerializedName("store_image")
    private String storeImage;
    /**
     * Pickup and destination stops are separate lists, and either list is null when its key is
     * absent from the JSON.
     */
    @SerializedName("pickup_addresses")
    private List<Addresses> pickupAddresses;
    @SerializedName("destination_addresses")
    private List<Addresses> destinationAddresses;
    @SerializedName("delivery_status")
    private int deliveryStatus;
    @SerializedName("order_unique_id")
    private int orderUniqueId;
    @SerializedName("user_first_name")
    private String userFirstName;
    @SerializedName("user_last_name")
    private String userLastName;
    @SerializedName("user_image")
    private String userImage;

    public String getEstimatedTimeForReadyOrder() {
        return estimatedTimeForReadyOrder;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public List<Addresses> getPickupAddresses() {
        return pickupAddresses;
    }

    public List<Addresses> getDestinationAddresses() {
        return destinationAddresses;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public int getOrderUniqueId() {
        return orderUniqueId;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public String getUserImage() {
        return userImage;
    }

    /**
     * Rebuilds an Order by reading values back in the order writeToParcel wrote them. If a read is
     * added, removed or swapped on one side only, every later field receives the wrong bytes. Gson
     * finds no no-argument constructor, so it creates instances without running this one.
     */
    protected Order(Parcel in) {
        estimatedTimeForReadyOrder = in.readString();
        storeName = in.readString();
        storeImage = in.readString();
        // A list written as null by writeTypedList is marked with a count of -1, and
        // createTypedArrayList turns that back into null instead of an empty list.
        pickupAddresses = in.createTypedArrayList(Addresses.CREATOR);
        destinationAddresses = in.createTypedArrayList(Addresses.CREATOR);
        deliveryStatus = in.readInt();
        orderUniqueId = in.readInt();
        userFirstName = in.readString();
        userLastName = in.readString();
        userImage = in.readString();
    }

    /**
     * Writes the ten fields in the same order the Parcel constructor reads them: three strings,
     * two typed lists, two ints, then three strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(estimatedTimeForReadyOrder);
        dest.writeString(storeName);
        dest.writeString(storeImage);
        dest.writeTypedList(pickupAddresses);
        dest.writeTypedList(destinationAddresses);
        dest.writeInt(deliveryStatus);
        dest.writeInt(orderUniqueId);
        dest.writeString(userFirstName);
        dest.writeString(userLastName);
        dest.writeString(userImage);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild Order objects from a
     * Parcel; newArray only gives an array of nulls of the asked size.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
