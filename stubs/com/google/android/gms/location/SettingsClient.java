package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Google Play services' SettingsClient: checks the device's location settings
 * through Android's LocationManager. The check passes when the GPS or network provider is on;
 * when both are off it fails with a resolution (the system location settings screen); without
 * either provider it fails as not fixable here.
 */
public class SettingsClient {

    /** Status code of settings that cannot be changed from here. */
    static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean hasGps = manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        boolean hasNetwork = manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
        boolean gps = hasGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = hasNetwork && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            source.setResult(new LocationSettingsResponse());
        } else if (hasGps || hasNetwork) {
            source.setException(new ResolvableApiException(
                    new Status(Status.RESOLUTION_REQUIRED, "Location providers are off"),
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        } else {
            source.setException(new ApiException(
                    new Status(SETTINGS_CHANGE_UNAVAILABLE, "No location provider")));
        }
        return source.getTask();
    }
}
