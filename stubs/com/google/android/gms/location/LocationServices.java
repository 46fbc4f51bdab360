package com.google.android.gms.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' LocationServices: entry point to the location clients.
 */
public class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");

    private LocationServices() {
    }

    /** getFusedLocationProviderClient. */
    public static FusedLocationProviderClient a(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    /** getSettingsClient. */
    public static SettingsClient c(Activity activity) {
        return new SettingsClient(activity);
    }
}
