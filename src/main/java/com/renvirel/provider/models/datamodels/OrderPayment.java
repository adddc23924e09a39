/*
 * Full fare and payment breakdown of one order, parsed by Gson from the server's JSON and
 * Parcelable so it can be passed through an Android Parcel. Every value is read-only after parsing
 * or unparceling, and no method here adds, checks or rounds any amount. The Parcel format is
 * positional: 25 doubles, then 2 ints, then 2 flags as bytes, so the constructor and writeToParcel
 * must stay in step.
 */
package com.renvirel.provider.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderPayment implements Parcelable {
    /**
     * The order's totals and the split between what the provider earned, was paid and holds in
     * cash, taken from the server as they come.
     */
    @SerializedName("total")
    private double total;
    @SerializedName("total_service_price")
    private double totalServicePrice;
    @SerializedName("total_provider_income")
    private double totalProviderIncome;
    @SerializedName("pay_to_provider")
    private double payToProvider;
    @SerializedName("provider_paid_order_payment")
    private double providerPaidOrderPayment;
    @SerializedName("provider_have_cash_payment")
    private double providerHaveCashPayment;
    /**
     * The fare parts: base price with the distance it covers, distance charge and rate, and time
     * charge and rate; the code never rebuilds a total from these.
     */
    @SerializedName("total_base_price")
    private double totalBasePrice;
    @SerializedName("base_price")
    private double basePrice;
    @SerializedName("base_price_distance")
    private double basePriceDistance;
    @SerializedName("distance_price")
    private double distancePrice;
    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;
    @SerializedName("total_time_price")
    private double totalTimePrice;
    @SerializedName("price_per_unit_time")
    private double pricePerUnitTime;
    /**
     * Tax and surge amounts, each kept as its own total next to its rate or charge value.
     */
    @SerializedName("total_admin_tax_price")
    private double totalAdminTaxPrice;
    @SerializedName("service_tax")
    private double serviceTax;
    @SerializedName("total_surge_price")
    private double totalSurgePrice;
    @SerializedName("surge_charges")
    private double surgeCharges;
    /**
     * Delivery and order prices, plus the trip's total time and distance; the unit of distance
     * depends on isDistanceUnitMile.
     */
    @SerializedName("total_delivery_price")
    private double totalDeliveryPrice;
    @SerializedName("total_order_price")
    private double totalOrderPrice;
    @SerializedName("total_time")
    private double totalTime;
    @SerializedName("total_distance")
    private double totalDistance;
    /**
     * How the total was paid: wallet, cash, card and promo amounts, each 0 when its key is
     * missing.
     */
    @SerializedName("wallet_payment")
    private double walletPayment;
    @SerializedName("cash_payment")
    private double cashPayment;
    @SerializedName("card_payment")
    private double cardPayment;
    @SerializedName("promo_payment")
    private double promoPayment;
    /**
     * The item count and the order's number are ints, so they are parcelled with readInt and
     * writeInt, not as doubles.
     */
    @SerializedName("total_item")
    private int totalItem;
    @SerializedName("order_unique_id")
    private int orderUniqueId;
    /**
     * Two flags that select payment mode and distance unit; they are parcelled as single bytes
     * because the code stores each boolean as a byte.
     */
    @SerializedName("is_payment_mode_cash")
    private boolean isPaymentModeCash;
    @SerializedName("is_distance_unit_mile")
    private boolean isDistanceUnitMile;

    public double getTotal() {
        return total;
    }

    public double getTotalServicePrice() {
        return totalServicePrice;
    }

    public double getTotalProviderIncome() {
        return totalProviderIncome;
    }

    public double getPayToProvider() {
        return payToProvider;
    }

    public double getProviderPaidOrderPayment() {
        return providerPaidOrderPayment;
    }

    public double getProviderHaveCashPayment() {
        return providerHaveCashPayment;
    }

    public double getTotalBasePrice() {
        return totalBasePrice;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getDistancePrice() {
        return distancePrice;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public double getTotalTimePrice() {
        return totalTimePrice;
    }

    public double getPricePerUnitTime() {
        return pricePerUnitTime;
    }

    public double getTotalAdminTaxPrice() {
        return totalAdminTaxPrice;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public double getTotalSurgePrice() {
        return totalSurgePrice;
    }

    public double getSurgeCharges() {
        return surgeCharges;
    }

    public double getTotalDeliveryPrice() {
        return totalDeliveryPrice;
    }

    public double getTotalOrderPrice() {
        return totalOrderPrice;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public int getTotalItem() {
        return totalItem;
    }

    public int getOrderUniqueId() {
        return orderUniqueId;
    }

    public boolean isPaymentModeCash() {
        return isPaymentModeCash;
    }

    public boolean isDistanceUnitMile() {
        return isDistanceUnitMile;
    }

    /**
     * Reads every field back in the exact sequence writeToParcel used. A read that is added,
     * dropped or moved on one side only shifts all later fields, so adding a field means inserting
     * it at the same position in both methods.
     */
    protected OrderPayment(Parcel in) {
        total = in.readDouble();
        totalServicePrice = in.readDouble();
        totalProviderIncome = in.readDouble();
        payToProvider = in.readDouble();
        providerPaidOrderPayment = in.readDouble();
        providerHaveCashPayment = in.readDouble();
        totalBasePrice = in.readDouble();
        basePrice = in.readDouble();
        basePriceDistance = in.readDouble();
        distancePrice = in.readDouble();
        pricePerUnitDistance = in.readDouble();
        totalTimePrice = in.readDouble();
        pricePerUnitTime = in.readDouble();
        totalAdminTaxPrice = in.readDouble();
        serviceTax = in.readDouble();
        totalSurgePrice = in.readDouble();
        surgeCharges = in.readDouble();
        totalDeliveryPrice = in.readDouble();
        totalOrderPrice = in.readDouble();
        totalTime = in.readDouble();
        totalDistance = in.readDouble();
        walletPayment = in.readDouble();
        cashPayment = in.readDouble();
        cardPayment = in.readDouble();
        promoPayment = in.readDouble();
        totalItem = in.readInt();
        orderUniqueId = in.readInt();
        // Any non-zero byte counts as true; for example, a cash payment is written as 1, read back
        // as 1, and 1 != 0 gives true.
        isPaymentModeCash = in.readByte() != 0;
        isDistanceUnitMile = in.readByte() != 0;
    }

    /**
     * Writes the 25 doubles first, then the two ints, then the two flags, mirroring the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(total);
        dest.writeDouble(totalServicePrice);
        dest.writeDouble(totalProviderIncome);
        dest.writeDouble(payToProvider);
        dest.writeDouble(providerPaidOrderPayment);
        dest.writeDouble(providerHaveCashPayment);
        dest.writeDouble(totalBasePrice);
        dest.writeDouble(basePrice);
        dest.writeDouble(basePriceDistance);
        dest.writeDouble(distancePrice);
        dest.writeDouble(pricePerUnitDistance);
        dest.writeDouble(totalTimePrice);
        dest.writeDouble(pricePerUnitTime);
        dest.writeDouble(totalAdminTaxPrice);
        dest.writeDouble(serviceTax);
        dest.writeDouble(totalSurgePrice);
        dest.writeDouble(surgeCharges);
        dest.writeDouble(totalDeliveryPrice);
        dest.writeDouble(totalOrderPrice);
        dest.writeDouble(totalTime);
        dest.writeDouble(totalDistance);
        dest.writeDouble(walletPayment);
        dest.writeDouble(cashPayment);
        dest.writeDouble(cardPayment);
        dest.writeDouble(promoPayment);
        dest.writeInt(totalItem);
        dest.writeInt(orderUniqueId);
        // Booleans become one byte each, 1 for true and 0 for false, which the constructor decodes
        // with != 0.
        dest.writeByte((byte) (isPaymentModeCash ? 1 : 0));
        dest.writeByte((byte) (isDistanceUnitMile ? 1 : 0));
    }

    /**
     * Returns 0 because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this public static CREATOR field to rebuild OrderPayment objects; newArray
     * gives an array of nulls of the asked size.
     */
    public static final Creator<OrderPayment> CREATOR = new Creator<OrderPayment>() {
        @Override
        public OrderPayment createFromParcel(Parcel in) {
            return new OrderPayment(in);
        }

        @Override
        public OrderPayment[] newArray(int size) {
            return new OrderPayment[size];
        }
    };
}
