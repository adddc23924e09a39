// Stand-in for Google Play services' CameraUpdate: a move of the map camera, to a position or by a zoom step.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition position;
    private final float zoomDelta;

    CameraUpdate(CameraPosition position, float zoomDelta) {
        this.position = position;
        this.zoomDelta = zoomDelta;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(current.target, current.zoom + zoomDelta, current.tilt, current.bearing);
    }
}
