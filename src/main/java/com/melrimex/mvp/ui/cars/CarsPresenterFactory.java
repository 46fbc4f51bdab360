package com.melrimex.mvp.ui.cars;

import com.melrimex.mvp.data.ParkingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new presenter with the repository taken from the provider at that moment.
 */
public final class CarsPresenterFactory implements Factory<CarsPresenter> {
    private final Provider<ParkingRepository> repositoryProvider;

    public CarsPresenterFactory(Provider<ParkingRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public CarsPresenter get() {
        return new CarsPresenter(repositoryProvider.get());
    }

    public static CarsPresenterFactory create(Provider<ParkingRepository> repositoryProvider) {
        return new CarsPresenterFactory(repositoryProvider);
    }
}
