package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest: how often and how precisely fixes are
 * wanted. Nothing of it is kept: the fused provider here passes on every fix.
 */
public class LocationRequest {

    public LocationRequest() {
    }

    /** setFastestInterval. */
    public LocationRequest h(long millis) {
        return this;
    }

    /** setInterval. */
    public LocationRequest i(long millis) {
        return this;
    }

    /** setPriority. */
    public LocationRequest j(int priority) {
        return this;
    }
}
