package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions: what a marker is made of. Member names are the ones
 * the app calls.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    float zIndex;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    /** anchor: the icon point, as fractions of its width and height, put on the position. */
    public MarkerOptions d(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    /** rotation in degrees clockwise; not kept (icons are hit-tested upright). */
    public MarkerOptions u(float degrees) {
        return this;
    }

    /** zIndex: the higher one is on top (and gets the click). */
    public MarkerOptions v(float z) {
        zIndex = z;
        return this;
    }
}
