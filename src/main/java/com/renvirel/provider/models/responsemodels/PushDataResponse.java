/*
 * Gson reads the new-order push into this class, which does not extend BaseResponse, so it has no
 * success, code or message fields. It carries the request id, store name and image, two timing
 * strings, the order number and count, the pickup and destination address lists, the currency and
 * two totals. All values are read-only through getters.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.Addresses;

import java.util.List;

/** The new-order push payload (JSON under "push_data1"). */
public class PushDataResponse {
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("store_name")
    private String storeName;
    @SerializedName("store_image")
    private String storeImage;
    /**
     * Kept as the string sent; no time unit or parsing is applied here.
     */
    @SerializedName("estimated_time_for_ready_order")
    private String estimatedTimeForReadyOrder;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("order_unique_id")
    private int orderUniqueId;
    @SerializedName("pickup_addresses")
    private List<Addresses> pickupAddresses;
    @SerializedName("destination_addresses")
    private List<Addresses> destinationAddresses;
    /**
     * A separate value from the server, not derived from the address lists, so it need not match
     * their sizes.
     */
    @SerializedName("order_count")
    private int orderCount;
    @SerializedName("currency")
    private String currency;
    /**
     * Both totals are doubles read as sent; the provider income is not computed from the order
     * price here.
     */
    @SerializedName("total_order_price")
    private double totalOrderPrice;
    @SerializedName("total_provider_income")
    private double totalProviderIncome;

    public String getRequestId() {
        return requestId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public String getEstimatedTimeForReadyOrder() {
        return estimatedTimeForReadyOrder;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getOrderUniqueId() {
        return orderUniqueId;
    }

    public List<Addresses> getPickupAddresses() {
        return pickupAddresses;
    }

    public List<Addresses> getDestinationAddresses() {
        return destinationAddresses;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public String getCurrency() {
        return currency;
    }

    public double getTotalOrderPrice() {
        return totalOrderPrice;
    }

    public double getTotalProviderIncome() {
        return totalProviderIncome;
    }
}
