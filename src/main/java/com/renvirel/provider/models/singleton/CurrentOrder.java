package com.renvirel.provider.models.singleton;

import android.graphics.Bitmap;

/**
 * Process-wide state of the current work: the vehicle's map pin and the order currency and count.
 */
public class CurrentOrder {
    private static final CurrentOrder instance = new CurrentOrder();

    /** Path of the pin image, relative to the image base URL. */
    private String vehiclePin;
    private Bitmap bmVehiclePin;
    private String currency;
    private int availableOrders;

    private CurrentOrder() {
    }

    public static CurrentOrder getInstance() {
        return instance;
    }

    public String getVehiclePin() {
        return vehiclePin;
    }

    public void setVehiclePin(String vehiclePin) {
        this.vehiclePin = vehiclePin;
    }

    public Bitmap getBmVehiclePin() {
        return bmVehiclePin;
    }

    public void setBmVehiclePin(Bitmap bmVehiclePin) {
        this.bmVehiclePin = bmVehiclePin;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getAvailableOrders() {
        return availableOrders;
    }

    public void setAvailableOrders(int availableOrders) {
        this.availableOrders = availableOrders;
    }

    public void clearCurrentOrder() {
        vehiclePin = null;
        bmVehiclePin = null;
        currency = null;
        availableOrders = 0;
    }
}
