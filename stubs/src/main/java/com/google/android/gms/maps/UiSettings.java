// Stand-in for Google Play services' UiSettings: the map's gesture and control switches; only the scroll switch is kept.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
