package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' GroundOverlayOptions: an image laid on the ground, sized in metres.
 * Member names are the ones the app calls.
 */
public final class GroundOverlayOptions {

    BitmapDescriptor image;
    LatLng position;
    float width;
    float height = -1f;
    float bearing;
    boolean clickable;
    float zIndex;

    public GroundOverlayOptions() {
    }

    public GroundOverlayOptions image(BitmapDescriptor descriptor) {
        image = descriptor;
        return this;
    }

    /** Centre and width in metres; the height follows the image's aspect ratio. */
    public GroundOverlayOptions position(LatLng location, float width) {
        position = location;
        this.width = width;
        return this;
    }

    /** bearing in degrees clockwise from north. */
    public GroundOverlayOptions d(float bearing) {
        this.bearing = bearing;
        return this;
    }

    /** clickable: only a clickable overlay gets overlay clicks. */
    public GroundOverlayOptions e(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    /** transparency, from 0 (opaque) to 1; not kept, as nothing is drawn. */
    public GroundOverlayOptions t(float transparency) {
        return this;
    }

    /** zIndex: the higher one is on top (and gets the click). */
    public GroundOverlayOptions u(float z) {
        zIndex = z;
        return this;
    }
}
