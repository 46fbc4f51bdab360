package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition: what the camera looks at and its zoom. Tilt and
 * bearing stay 0, as the app sets neither.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
