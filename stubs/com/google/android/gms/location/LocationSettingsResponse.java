package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationSettingsResponse: the answer of a settings check
 * that passed (a location provider is on).
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
