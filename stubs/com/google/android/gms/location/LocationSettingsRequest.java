package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationSettingsRequest: the location requests whose
 * settings {@link SettingsClient#s} checks. Nothing of them is kept: the check here only asks
 * whether a location provider is on.
 */
public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    /** Builds a LocationSettingsRequest. */
    public static final class Builder {

        public Builder() {
        }

        /** addLocationRequest. */
        public Builder a(LocationRequest request) {
            return this;
        }

        /** build. */
        public LocationSettingsRequest b() {
            return new LocationSettingsRequest();
        }

        /** setAlwaysShow. */
        public Builder c(boolean show) {
            return this;
        }
    }
}
