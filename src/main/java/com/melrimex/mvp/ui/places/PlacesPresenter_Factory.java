package com.melrimex.mvp.ui.places;

import com.melrimex.mvp.data.ParkingRepository;

import d.a.b_2;

import e.a.a_2;

/**
 * Each get() builds a new presenter with a repository taken from the provider.
 */
public final class PlacesPresenter_Factory implements b_2<PlacesPresenter> {

    private final a_2<ParkingRepository> provider;

    public PlacesPresenter_Factory(a_2<ParkingRepository> provider) {
        this.provider = provider;
    }

    public static PlacesPresenter_Factory create(a_2<ParkingRepository> provider) {
        return new PlacesPresenter_Factory(provider);
    }

    @Override
    public PlacesPresenter get() {
        return new PlacesPresenter(provider.get());
    }

}
