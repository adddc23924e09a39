/*
 * One wallet request as the server reports it, read from JSON by Gson: its ids, creation time,
 * status code, the amount asked for, the amount approved, the wallet totals before and after, the
 * admin currency code and whether payment is in cash. Getters only expose these values; nothing
 * here computes or checks them. It is a Parcelable whose constructor and writeToParcel share one
 * fixed order of ten values: strings, two ints, four doubles and a single byte for the cash flag.
 */
package com.renvirel.provider.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WalletRequestDetail implements Parcelable {
    /**
     * Gson takes "_id" and falls back to "id" when only that key is present.
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("wallet_status")
    private int walletStatus;
    @SerializedName("requested_wallet_amount")
    private double requestedWalletAmount;
    /**
     * Held apart from the requested amount, so the two can differ; both are stored as sent.
     */
    @SerializedName("approved_requested_wallet_amount")
    private double approvedRequestedWalletAmount;
    @SerializedName("total_wallet_amount")
    private double totalWalletAmount;
    /**
     * Paired with total_wallet_amount; the class does no arithmetic between the two and trusts the
     * values from the server.
     */
    @SerializedName("after_total_wallet_amount")
    private double afterTotalWalletAmount;
    @SerializedName("admin_currency_code")
    private String adminCurrencyCode;
    /**
     * Withdrawal sends a flag under the same JSON key, so both directions use one name for it.
     */
    @SerializedName("is_payment_mode_cash")
    private boolean isPaymentModeCash;

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getWalletStatus() {
        return walletStatus;
    }

    public double getRequestedWalletAmount() {
        return requestedWalletAmount;
    }

    public double getApprovedRequestedWalletAmount() {
        return approvedRequestedWalletAmount;
    }

    public double getTotalWalletAmount() {
        return totalWalletAmount;
    }

    public double getAfterTotalWalletAmount() {
        return afterTotalWalletAmount;
    }

    public String getAdminCurrencyCode() {
        return adminCurrencyCode;
    }

    /**
     * The getter drops the get prefix, but Gson reads and writes the field by reflection, so the
     * getter name does not affect parsing.
     */
    public boolean isPaymentModeCash() {
        return isPaymentModeCash;
    }

    protected WalletRequestDetail(Parcel in) {
        id = in.readString();
        uniqueId = in.readInt();
        createdAt = in.readString();
        walletStatus = in.readInt();
        // The four amounts are read as doubles in the order requested, approved, total, after
        // total, the same order writeToParcel uses.
        requestedWalletAmount = in.readDouble();
        approvedRequestedWalletAmount = in.readDouble();
        totalWalletAmount = in.readDouble();
        afterTotalWalletAmount = in.readDouble();
        adminCurrencyCode = in.readString();
        // The flag was written as one byte, 1 or 0; any non-zero byte reads back as true.
        isPaymentModeCash = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(uniqueId);
        dest.writeString(createdAt);
        dest.writeInt(walletStatus);
        dest.writeDouble(requestedWalletAmount);
        dest.writeDouble(approvedRequestedWalletAmount);
        dest.writeDouble(totalWalletAmount);
        dest.writeDouble(afterTotalWalletAmount);
        dest.writeString(adminCurrencyCode);
        dest.writeByte((byte) (isPaymentModeCash ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WalletRequestDetail> CREATOR = new Creator<WalletRequestDetail>() {
        @Override
        public WalletRequestDetail createFromParcel(Parcel in) {
            return new WalletRequestDetail(in);
        }

        @Override
        public WalletRequestDetail[] newArray(int size) {
            return new WalletRequestDetail[size];
        }
    };
}
