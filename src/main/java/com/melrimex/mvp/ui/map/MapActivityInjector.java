package com.melrimex.mvp.ui.map;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sets MapActivity's package-private injected fields. This must run before onCreate attaches the
 * view.
 */
public final class MapActivityInjector {

    public static void injectApiClient(MapActivity instance, GoogleApiClient apiClient) {
        instance.apiClient = apiClient;
    }

    public static void injectPresenter(MapActivity instance, MapPresenter presenter) {
        instance.presenter = presenter;
    }
}
