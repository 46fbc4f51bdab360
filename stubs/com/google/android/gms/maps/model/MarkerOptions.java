package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions: what a marker is made of.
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

    /** The icon point, as fractions of its width and height, put on the position. */
    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    /** In degrees clockwise; not kept (icons are hit-tested upright). */
    public MarkerOptions rotation(float degrees) {
        return this;
    }

    /** The higher one is on top (and gets the click). */
    public MarkerOptions zIndex(float z) {
        zIndex = z;
        return this;
    }
}
