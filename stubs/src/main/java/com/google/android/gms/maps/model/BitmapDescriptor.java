// Stand-in for Google Play services' BitmapDescriptor: a marker image; the map renders none, so none is kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
