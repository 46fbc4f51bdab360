package com.melrimex.mvp.injection.module;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Module of one activity instance: provides that activity's Play services client to the
 * activity's component. A new module (and component) is made on every onCreate.
 */
public class ActivityModule {

    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    /**
     * The Play services client of the map screen, for location; the screen connects it while
     * started.
     */
    public GoogleApiClient provideGoogleApiClient() {
        return new GoogleApiClient.Builder(activity).addApi(LocationServices.API).build();
    }
}
