package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' GroundOverlayOptions: an image laid on the ground, sized in metres.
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

    /** In degrees clockwise from north. */
    public GroundOverlayOptions bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    /** Only a clickable overlay gets overlay clicks. */
    public GroundOverlayOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    /** From 0 (opaque) to 1; not kept, as nothing is drawn. */
    public GroundOverlayOptions transparency(float transparency) {
        return this;
    }

    /** The higher one is on top (and gets the click). */
    public GroundOverlayOptions zIndex(float z) {
        zIndex = z;
        return this;
    }
}
