/*
 * Drives the map's device-location flow. It checks location permissions and provider state, asks
 * for a permission or a settings change when one is needed, and turns fused location results into
 * LocationEvent posts on the RxBus. eventBus must be injected before init, and init must run
 * before any other call, because it sets the activity, the repository, the clients and the
 * callback that every other path uses. Permission answers arrive as MapPresenter.PermissionsResult
 * on the same bus and restart the settings and update path. removeLocationUpdates and unsubscribe
 * each undo one of the two registrations.
 */
package com.melrimex.mvp.ui.map.di;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.ui.map.MapPresenter;
import com.melrimex.mvp.util.RxBus;
import com.melrimex.mvp.util.RxUtils;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.snackbar.Snackbar;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

public class LocationPresenter {

    /**
     * Set by init and used as the context for permission checks, task listeners and the snackbar.
     */
    private BaseActivity activity;
    private ParkingRepository dataManager;
    private CompositeSubscription subscriptions;
    RxBus eventBus;

    private com.google.android.gms.location.FusedLocationProviderClient locationClient;
    private com.google.android.gms.location.LocationCallback locationCallback;
    private SettingsClient settingsClient;
    /**
     * Written by locationCallback with each new fix just before the fix is posted.
     */
    private Location lastLocation;
    private LocationManager locationManager;

    LocationPresenter() {}

    /**
     * Either fine or coarse location is enough to count as granted.
     */
    private boolean hasLocationPermission() {
        String[] permissions = getLocationPermissions();

        return (ContextCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(activity, permissions[1]) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds a fresh request on each call. The fused location API takes these intervals in
     * milliseconds, so updates come about every 10 s but may arrive as often as every 1 s.
     */
    private LocationRequest buildLocationRequest() {
        LocationRequest request = new LocationRequest();
        request.setInterval(10000L);
        request.setFastestInterval(1000L);
        // balanced power accuracy
        request.setPriority(102);

        return request;
    }

    /**
     * The success listener is registered with the activity, so Play services drops it when the
     * activity stops.
     */
    @SuppressLint("MissingPermission")
    private void requestLastLocation() {
        // Posts the cached location only if there is one, then requests location updates either way.
        locationClient.getLastLocation().addOnSuccessListener(activity, location -> {
            if (location != null) {
                eventBus.post(new LocationEvent(location));
            }
            locationClient.requestLocationUpdates(buildLocationRequest(), locationCallback, null);
        });
    }

    /**
     * Asks Play services whether the current request can be met. On success it either requests the
     * permission or starts updates. On failure it reads the ApiException status code; other status
     * codes fall through the switch and nothing more happens.
     */
    @SuppressLint("MissingPermission")
    private void checkLocationSettings() {
        Task locationSettingsResponseTask =
                settingsClient.checkLocationSettings(buildLocationSettingsRequest());
        locationSettingsResponseTask.addOnSuccessListener(result -> {
            if (!hasLocationPermission()) {
                requestPermissions();
            } else {
                locationClient.requestLocationUpdates(buildLocationRequest(), locationCallback, null);
            }
        });
        locationSettingsResponseTask.addOnFailureListener(e -> {
            int s = ((com.google.android.gms.common.api.ApiException) e).getStatusCode();
            switch (s) {
                // resolution required
                case 6:
                    // The result of the resolution dialog goes to the activity's result callback
                    // with request code 2, not back into this method.
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(activity, 2);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Timber.e("Unable to execute request.");
                    }
                    break;
                // settings change unavailable
                case 8502:
                    Timber.e("Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
            }
        });
        locationSettingsResponseTask.addOnCanceledListener(() -> Timber.e("checkLocationSettings -> onCanceled"));
    }

    /**
     * With no permission it requests one. With permission and an enabled provider it posts the
     * cached fix and starts updates. With permission but no provider it first posts a
     * LocationEvent with a null location, then runs the settings check.
     */
    void checkPermissionsAndLocate() {
        if (!hasLocationPermission()) {
            requestPermissions();
        } else {
            if (isAnyProviderEnabled()) {
                requestLastLocation();
            } else {
                eventBus.post(new LocationEvent(null));
                checkLocationSettings();
            }
        }
    }

    private void requestPermissions() {
        // Session flag set by the PermissionsResult handler in init after the first answer.
        boolean permissionAsked = dataManager.getSession().isLocationPermissionAsked();

        String[] permissions = getLocationPermissions();
        // Rationale is checked only for fine location, at index 0.
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);

        // already asked and the user chose not to be asked again: point to the app settings
        if (permissionAsked && !rationale) {
            showPermissionSnackbar(R.id.map);
        } else {
            // Request code 1 is the code the PermissionsResult handler in init matches.
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    /**
     * Same settings check as checkLocationSettings, but with no failure handling. It skips
     * silently when permission is missing.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        settingsClient.checkLocationSettings(buildLocationSettingsRequest())
                .addOnSuccessListener(activity, locationSettingsResponse -> {
                    if (hasLocationPermission()) {
                        locationClient.requestLocationUpdates(buildLocationRequest(), locationCallback, null);
                    }
                });
    }

    /**
     * Both a permission and an enabled provider are required; if either is missing the result is
     * false.
     */
    boolean isLocationAvailable() {
        return hasLocationPermission() && isAnyProviderEnabled();
    }

    /**
     * Wraps the same request that buildLocationRequest gives the update calls, so the settings
     * check tests what the updates will ask for.
     */
    public com.google.android.gms.location.LocationSettingsRequest buildLocationSettingsRequest() {
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
        builder.addLocationRequest(buildLocationRequest());
        builder.setAlwaysShow(true);

        return builder.build();
    }

    /**
     * Order matters: index 0 is fine and index 1 is coarse. hasLocationPermission,
     * requestPermissions and the grantResults check in init all read the array by index.
     */
    public String[] getLocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public SettingsClient createSettingsClient() {
        return LocationServices.getSettingsClient(activity);
    }

    /**
     * Bus payload. location is null when no provider is enabled (see checkPermissionsAndLocate and
     * init).
     */
    public class LocationEvent {

        public Location location;

        LocationEvent(Location l) {
            location = l;
        }
    }

    public void init(BaseActivity baseActivity, ParkingRepository repository) {
        activity = baseActivity;
        dataManager = repository;

        locationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);

        locationClient = LocationServices.getFusedLocationProviderClient(baseActivity);
        settingsClient = createSettingsClient();

        // A null result is ignored; each other result's last fix is stored and posted.
        locationCallback = new com.google.android.gms.location.LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                lastLocation = locationResult.getLastLocation();
                eventBus.post(new LocationEvent(lastLocation));
            }
        };

        subscriptions = new CompositeSubscription();
        subscriptions.add(eventBus.ofType(MapPresenter.PermissionsResult.class).subscribe(o -> {
            // Only request code 1, the code requestPermissions uses, is handled.
            if (o.requestCode == 1) {
                // Marked as asked once the location request is answered. A later
                // requestPermissions without rationale then shows the settings snackbar.
                this.dataManager.getSession().setLocationPermissionAsked();

                // Requires exactly two results, matching the two-element permission array. If
                // either is granted, the flow continues like checkPermissionsAndLocate, except
                // that updates start through the settings check rather than through the cached
                // fix. A denial ends the flow here.
                if ((o.grantResults.length == 2) &&
                        (o.grantResults[0] == PackageManager.PERMISSION_GRANTED
                                || o.grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    if (isAnyProviderEnabled()) {
                        requestLocationUpdates();
                    } else {
                        eventBus.post(new LocationEvent(null));

                        checkLocationSettings();
                    }
                }
            }
        }, Throwable::printStackTrace));
    }

    /**
     * With permission it runs the settings-checked update request and also posts any cached fix,
     * and that path also requests updates on the same callback.
     */
    public void start() {
        if (!hasLocationPermission()) {
            requestPermissions();
        } else {
            requestLocationUpdates();
            requestLastLocation();
        }
    }

    /**
     * Each provider is checked in its own try block, so an exception from one still lets the other
     * count. A null locationManager, as before init, gives false.
     */
    public boolean isAnyProviderEnabled() {
        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;

        try {
            if (locationManager != null) {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (locationManager != null) {
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGPSEnabled || isNetworkEnabled;
    }

    /**
     * Unregisters the single callback made in init. The bus subscription is ended separately by
     * unsubscribe.
     */
    public void removeLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    public void showPermissionSnackbar(int viewId) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(viewId),
                R.string.location_permission_isnt_granted, 0);

        // The action opens this app's details screen in system settings, started with request code
        // 1.
        snackbar.setAction(R.string.settings, view -> {
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 1);
        });

        snackbar.show();
    }

    public void unsubscribe() {
        // The null check covers a call made before init.
        if (subscriptions != null) {
            RxUtils.unsubscribe(subscriptions);
        }
    }

    /**
     * Re-runs the settings check and starts updates if permission is held. Unlike start, it does
     * not post a cached fix.
     */
    public void onLocationSettingsResolved() {
        requestLocationUpdates();
    }
}
