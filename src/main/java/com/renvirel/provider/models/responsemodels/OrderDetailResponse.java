/*
 * One order's detail: currency, order number, delivery status, the store and user as StoreDetail
 * and UserDetail, the product lines and the payment. Gson builds each nested object from its JSON
 * key, and since the store and user types are Parcelable, they can be put in an Intent or Bundle
 * on their own.
 */
package com.renvirel.provider.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.renvirel.provider.models.datamodels.OrderPayment;
import com.renvirel.provider.models.datamodels.OrderProducts;
import com.renvirel.provider.models.datamodels.StoreDetail;
import com.renvirel.provider.models.datamodels.UserDetail;

import java.util.List;

public class OrderDetailResponse extends BaseResponse {
    @SerializedName("currency")
    private String currency;
    @SerializedName("unique_id")
    private int uniqueId;
    /**
     * An int status code as sent by the server; its values are not mapped to anything here.
     */
    @SerializedName("delivery_status")
    private int deliveryStatus;
    @SerializedName("store_detail")
    private StoreDetail storeDetail;
    @SerializedName("user_detail")
    private UserDetail userDetail;
    @SerializedName("order_details")
    private List<OrderProducts> orderDetails;
    @SerializedName("order_payment")
    private OrderPayment orderPayment;

    public String getCurrency() {
        return currency;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public StoreDetail getStoreDetail() {
        return storeDetail;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public List<OrderProducts> getOrderDetails() {
        return orderDetails;
    }

    public OrderPayment getOrderPayment() {
        return orderPayment;
    }
}
