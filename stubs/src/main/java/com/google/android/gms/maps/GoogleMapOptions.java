// Stand-in for Google Play services' GoogleMapOptions: options for a MapView (none are read here).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
