/*
 * Holds the map activity passed to attach so that finishActivity can close it. attach must come
 * first, because until then activity is null.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.ui.map.MapActivity;

public class MapViewPresenter {

    private MapActivity activity;

    public void finishActivity() {
        activity.finish();
    }

    public void attach(MapActivity mapActivity) {
        activity = mapActivity;
    }
}
