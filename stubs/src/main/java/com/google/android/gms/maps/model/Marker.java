// Stand-in for Google Play services' Marker: a marker on the map, keeping what is set on it.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private BitmapDescriptor icon;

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
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
