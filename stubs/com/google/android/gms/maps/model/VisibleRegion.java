package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' VisibleRegion: the part of the map the view shows. The app reads only
 * its bounding rectangle.
 */
public final class VisibleRegion {

    /** The smallest rectangle holding the view's four corners. */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
