/*
 * Gson model of one finished order in the provider's history: its ids, completion time, store,
 * status code, currency and two amounts. Only the completion time has a setter, so callers can
 * replace that string in place.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class OrderHistory {
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("completed_at")
    private String completedAt;
    /**
     * The nested store details stay null if the JSON lacks "store_detail".
     */
    @SerializedName("store_detail")
    private StoreDetail storeDetail;
    /**
     * The status is a raw int code; no constant or check here limits its range.
     */
    @SerializedName("delivery_status")
    private int deliveryStatus;
    @SerializedName("currency")
    private String currency;
    /**
     * The total and the provider's profit are separate doubles sent by the server; nothing here
     * derives one from the other or applies the currency.
     */
    @SerializedName("total")
    private double total;
    @SerializedName("provider_profit")
    private double providerProfit;
    @SerializedName("unique_id")
    private int uniqueId;

    public String getId() {
        return id;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }

    public StoreDetail getStoreDetail() {
        return storeDetail;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public String getCurrency() {
        return currency;
    }

    public double getTotal() {
        return total;
    }

    public double getProviderProfit() {
        return providerProfit;
    }

    public int getUniqueId() {
        return uniqueId;
    }
}
