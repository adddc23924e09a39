// Stand-in for Google Play services' CameraUpdateFactory: makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, 0);
    }

    /**
     * The stub adds this step to the zoom with no limit, unlike a real map, which keeps the zoom
     * between its minimum and maximum levels.
     */
    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, amount);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, 1);
    }
}
