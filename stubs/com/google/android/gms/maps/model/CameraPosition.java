package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition: what the camera looks at (field c) and its zoom
 * (field d), the names the app reads. Tilt and bearing stay 0, as the app sets neither.
 */
public final class CameraPosition {

    /** target. */
    public final LatLng c;
    /** zoom. */
    public final float d;

    public CameraPosition(LatLng target, float zoom) {
        this.c = target;
        this.d = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + c + ", zoom=" + d + "}";
    }
}
