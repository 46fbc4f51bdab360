package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationCallback: receives the fixes of
 * {@link FusedLocationProviderClient#v}.
 */
public abstract class LocationCallback {

    /** onLocationResult. */
    public void b(LocationResult result) {
    }
}
