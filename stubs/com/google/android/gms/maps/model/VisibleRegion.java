package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' VisibleRegion: the part of the map the view shows. The app reads only
 * its bounding rectangle, field g.
 */
public final class VisibleRegion {

    /** latLngBounds: the smallest rectangle holding the view's four corners. */
    public final LatLngBounds g;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.g = latLngBounds;
    }
}
