/*
 * Stores the given presenter in CarsActivity's presenter field, replacing whatever it held before.
 */
package com.melrimex.mvp.ui.cars;

public final class CarsActivityInjector {

    public static void injectPresenter(CarsActivity instance, CarsPresenter presenter) {
        instance.presenter = presenter;
    }
}
