/*
 * One wallet history entry as Gson reads it from JSON: a number, a creation time string, a status
 * code, a comment code, the amount added and the currency codes it was converted from and to. It
 * has getters only, and it crosses Android components as a Parcelable. The parcel constructor and
 * writeToParcel share a fixed order of ints, strings and one double, so each read must use the
 * same type and position as its write.
 */
package com.renvirel.provider.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WalletHistory implements Parcelable {
    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * An int code passed through as the server sends it; this class gives it no meaning.
     */
    @SerializedName("wallet_status")
    private int walletStatus;
    @SerializedName("wallet_comment_id")
    private int walletCommentId;
    /**
     * Kept as a double exactly as received; no rounding to currency units happens here.
     */
    @SerializedName("added_wallet")
    private double addedWallet;
    @SerializedName("from_currency_code")
    private String fromCurrencyCode;
    @SerializedName("to_currency_code")
    private String toCurrencyCode;

    public int getUniqueId() {
        return uniqueId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getWalletStatus() {
        return walletStatus;
    }

    public int getWalletCommentId() {
        return walletCommentId;
    }

    public double getAddedWallet() {
        return addedWallet;
    }

    public String getFromCurrencyCode() {
        return fromCurrencyCode;
    }

    public String getToCurrencyCode() {
        return toCurrencyCode;
    }

    /**
     * A read with the wrong type or position, such as readString where writeInt was used, throws
     * every later field off.
     */
    protected WalletHistory(Parcel in) {
        uniqueId = in.readInt();
        createdAt = in.readString();
        walletStatus = in.readInt();
        walletCommentId = in.readInt();
        addedWallet = in.readDouble();
        fromCurrencyCode = in.readString();
        toCurrencyCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uniqueId);
        dest.writeString(createdAt);
        dest.writeInt(walletStatus);
        dest.writeInt(walletCommentId);
        dest.writeDouble(addedWallet);
        dest.writeString(fromCurrencyCode);
        dest.writeString(toCurrencyCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WalletHistory> CREATOR = new Creator<WalletHistory>() {
        @Override
        public WalletHistory createFromParcel(Parcel in) {
            return new WalletHistory(in);
        }

        @Override
        public WalletHistory[] newArray(int size) {
            return new WalletHistory[size];
        }
    };
}
