package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: the switches of the map's own controls and gestures. The
 * app only turns four of them off; nothing is drawn here, so they are ignored.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean on) {
    }

    public void setMyLocationButtonEnabled(boolean on) {
    }

    public void setRotateGesturesEnabled(boolean on) {
    }

    public void setTiltGesturesEnabled(boolean on) {
    }
}
