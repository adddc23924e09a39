// Stand-in for Google Play services' Marker: a marker on the map, keeping its position.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        // No rotation is ever set on these markers.
        return 0f;
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public void setIcon(BitmapDescriptor icon) {
    }
}
