package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest: how often and how precisely fixes are
 * wanted. Nothing of it is kept: the fused provider here passes on every fix.
 */
public class LocationRequest {

    public LocationRequest() {
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
