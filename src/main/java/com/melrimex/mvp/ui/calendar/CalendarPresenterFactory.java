package com.melrimex.mvp.ui.calendar;

import com.melrimex.mvp.data.ParkingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new presenter with the repository taken from the provider at that moment.
 */
public final class CalendarPresenterFactory implements Factory<CalendarPresenter> {
    private final Provider<ParkingRepository> repositoryProvider;

    public CalendarPresenterFactory(Provider<ParkingRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public CalendarPresenter get() {
        return new CalendarPresenter(repositoryProvider.get());
    }

    public static CalendarPresenterFactory create(Provider<ParkingRepository> repositoryProvider) {
        return new CalendarPresenterFactory(repositoryProvider);
    }
}
