package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: the switches of the map's own controls and gestures. The
 * app only turns four of them off (member names as it calls them); nothing is drawn here, so they
 * are ignored.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void a(boolean on) {
    }

    public void b(boolean on) {
    }

    public void c(boolean on) {
    }

    public void d(boolean on) {
    }
}
