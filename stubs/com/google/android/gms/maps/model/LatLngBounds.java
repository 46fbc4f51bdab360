package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLngBounds: a rectangle from its southwest corner (field c) to its
 * northeast corner (field d), the names the app reads.
 */
public final class LatLngBounds {

    /** southwest. */
    public final LatLng c;
    /** northeast. */
    public final LatLng d;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        }
        this.c = southwest;
        this.d = northeast;
    }

    /** Whether the point lies inside, also across the 180th meridian. */
    public boolean contains(LatLng point) {
        boolean lat = point.latitude >= c.latitude && point.latitude <= d.latitude;
        boolean lng = c.longitude <= d.longitude
                ? point.longitude >= c.longitude && point.longitude <= d.longitude
                : point.longitude >= c.longitude || point.longitude <= d.longitude;
        return lat && lng;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + c + ", northeast=" + d + "}";
    }
}
