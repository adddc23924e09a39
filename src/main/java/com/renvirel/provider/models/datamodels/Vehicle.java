/*
 * Gson fills the fields from JSON, and the setters let a screen fill the values that go out when a
 * vehicle is sent. Only part of the state is parceled: the id, the five descriptive strings, the
 * two flags, the admin id and the detail list, in one fixed order shared by writeToParcel and the
 * parcel constructor. The vehicle id, provider id, server token and the selected flag are not
 * written, so a Vehicle rebuilt from a Parcel has them null or false.
 */
package com.renvirel.provider.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A provider's vehicle as listed by the server, and the request body of add/update vehicle. */
public class Vehicle implements Parcelable {
    /**
     * Gson takes "_id" and falls back to "id" when only that key is present; on output it writes
     * "_id".
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("vehicle_id")
    private String vehicleId;
    @SerializedName("provider_id")
    private String providerId;
    /**
     * Filled only through its setter and never read back by a getter here; with vehicleId and
     * providerId it is left out of the parcel.
     */
    @SerializedName("server_token")
    private String serverToken;
    @SerializedName("vehicle_name")
    private String vehicleName;
    @SerializedName("vehicle_model")
    private String vehicleModel;
    @SerializedName("vehicle_plate_no")
    private String vehiclePlateNo;
    @SerializedName("vehicle_color")
    private String vehicleColor;
    /**
     * Kept as the string the server sends; nothing here parses it as a year.
     */
    @SerializedName("vehicle_passing_year")
    private String vehiclePassingYear;
    @SerializedName("is_document_uploaded")
    private boolean isDocumentUploaded;
    @SerializedName("is_approved")
    private boolean isApproved;
    @SerializedName("admin_vehicle_id")
    private String adminVehicleId;
    @SerializedName("vehicle_detail")
    private List<VehicleDetail> vehicleDetail;
    /**
     * transient stops Gson from reading or writing it, and the parcel code skips it too, so it is
     * in-memory state only and comes back false from JSON or a Parcel.
     */
    private transient boolean selected;

    public Vehicle() {
    }

    public String getId() {
        return id;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehiclePlateNo() {
        return vehiclePlateNo;
    }

    public void setVehiclePlateNo(String vehiclePlateNo) {
        this.vehiclePlateNo = vehiclePlateNo;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getVehiclePassingYear() {
        return vehiclePassingYear;
    }

    public void setVehiclePassingYear(String vehiclePassingYear) {
        this.vehiclePassingYear = vehiclePassingYear;
    }

    public boolean isIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public void setIsDocumentUploaded(boolean isDocumentUploaded) {
        this.isDocumentUploaded = isDocumentUploaded;
    }

    public boolean getApproved() {
        return isApproved;
    }

    public String getAdminVehicleId() {
        return adminVehicleId;
    }

    public List<VehicleDetail> getVehicleDetail() {
        return vehicleDetail;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads in writeToParcel's order; each boolean comes back from one byte, where any non-zero
     * byte means true, and the detail list is rebuilt through VehicleDetail.CREATOR.
     */
    protected Vehicle(Parcel in) {
        id = in.readString();
        vehicleName = in.readString();
        vehicleModel = in.readString();
        vehiclePlateNo = in.readString();
        vehicleColor = in.readString();
        vehiclePassingYear = in.readString();
        isDocumentUploaded = in.readByte() != 0;
        isApproved = in.readByte() != 0;
        adminVehicleId = in.readString();
        vehicleDetail = in.createTypedArrayList(VehicleDetail.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(vehicleName);
        dest.writeString(vehicleModel);
        dest.writeString(vehiclePlateNo);
        dest.writeString(vehicleColor);
        dest.writeString(vehiclePassingYear);
        // Each boolean goes out as one byte, 1 for true and 0 for false, which the parcel
        // constructor turns back with != 0.
        dest.writeByte((byte) (isDocumentUploaded ? 1 : 0));
        dest.writeByte((byte) (isApproved ? 1 : 0));
        dest.writeString(adminVehicleId);
        // A null list is written as a marker that createTypedArrayList turns back into null, so a
        // vehicle without details stays without them.
        dest.writeTypedList(vehicleDetail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
