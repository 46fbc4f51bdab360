package com.melrimex.mvp.ui.places;

/**
 * Assigns the presenter straight into PlacesActivity's package-private field.
 */
public final class PlacesActivityInjector {

    public static void injectPresenter(PlacesActivity instance, PlacesPresenter presenter) {
        instance.presenter = presenter;
    }
}
