/*
 * Builds a new PlacesPresenter on each get and reads the repository from the provider at that
 * moment, not at construction.
 */
package com.melrimex.mvp.ui.places;

import com.melrimex.mvp.data.ParkingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlacesPresenter_Factory implements Factory<PlacesPresenter> {

    private final Provider<ParkingRepository> provider;

    public PlacesPresenter_Factory(Provider<ParkingRepository> provider) {
        this.provider = provider;
    }

    /**
     * Static creator that only wraps the given provider.
     */
    public static PlacesPresenter_Factory create(Provider<ParkingRepository> provider) {
        return new PlacesPresenter_Factory(provider);
    }

    @Override
    public PlacesPresenter get() {
        return new PlacesPresenter(provider.get());
    }

}
