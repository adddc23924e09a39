/*
 * Gson fills seven strings keyed date1 to date7 from JSON, and each has its own getter. weekRange
 * is transient, so Gson neither reads nor writes it; code on the device sets it through
 * setWeekRange, and until then it is null. Unlike the Parcelable models, this class has no parcel
 * support.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/** Seven values, one per day of a week; weekRange holds its first and last day on the device. */
public class WeekData {
    @SerializedName("date1")
    private String date1;
    @SerializedName("date2")
    private String date2;
    @SerializedName("date3")
    private String date3;
    @SerializedName("date4")
    private String date4;
    @SerializedName("date5")
    private String date5;
    @SerializedName("date6")
    private String date6;
    @SerializedName("date7")
    private String date7;
    /**
     * The setter stores the list it is given without copying, so later changes the caller makes to
     * that list show through getWeekRange.
     */
    private transient ArrayList<Date> weekRange;

    public String getDate1() {
        return date1;
    }

    public String getDate2() {
        return date2;
    }

    public String getDate3() {
        return date3;
    }

    public String getDate4() {
        return date4;
    }

    public String getDate5() {
        return date5;
    }

    public String getDate6() {
        return date6;
    }

    public String getDate7() {
        return date7;
    }

    public ArrayList<Date> getWeekRange() {
        return weekRange;
    }

    public void setWeekRange(ArrayList<Date> weekRange) {
        this.weekRange = weekRange;
    }
}
