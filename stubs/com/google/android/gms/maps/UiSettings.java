package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: the switches of the map's own controls and gestures. The
 * app only turns four of them off (member names as it calls them); nothing is drawn here, so they
 * are only kept.
 */
public final class UiSettings {

    private final boolean[] enabled = {true, true, true, true};

    UiSettings() {
    }

    public void a(boolean on) {
        enabled[0] = on;
    }

    public void b(boolean on) {
        enabled[1] = on;
    }

    public void c(boolean on) {
        enabled[2] = on;
    }

    public void d(boolean on) {
        enabled[3] = on;
    }

    /** The switch set by a, b, c or d (index 0 to 3). */
    public boolean isEnabled(int index) {
        return enabled[index];
    }
}
