// Stand-in for Google Play services' LocationRequest: how often location updates are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        // Android's LocationManager takes one minimum time, the interval.
        return this;
    }

    public LocationRequest setPriority(int priority) {
        // Every enabled provider is used, whatever the priority.
        return this;
    }

    long getInterval() {
        return interval;
    }
}
