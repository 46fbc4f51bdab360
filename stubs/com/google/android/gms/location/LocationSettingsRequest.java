package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' LocationSettingsRequest: the location requests whose
 * settings {@link SettingsClient#s} checks.
 */
public final class LocationSettingsRequest {

    private final List<LocationRequest> requests;
    private final boolean alwaysShow;

    private LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
        this.requests = Collections.unmodifiableList(requests);
        this.alwaysShow = alwaysShow;
    }

    public List<LocationRequest> getLocationRequests() {
        return requests;
    }

    public boolean isAlwaysShow() {
        return alwaysShow;
    }

    /** Builds a LocationSettingsRequest. */
    public static final class Builder {

        private final List<LocationRequest> requests = new ArrayList<>();
        private boolean alwaysShow;

        public Builder() {
        }

        /** addLocationRequest. */
        public Builder a(LocationRequest request) {
            requests.add(request);
            return this;
        }

        /** build. */
        public LocationSettingsRequest b() {
            return new LocationSettingsRequest(new ArrayList<>(requests), alwaysShow);
        }

        /** setAlwaysShow. */
        public Builder c(boolean show) {
            alwaysShow = show;
            return this;
        }
    }
}
