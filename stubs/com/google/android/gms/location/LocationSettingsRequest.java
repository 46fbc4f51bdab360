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

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }
    }
}
