package com.melrimex.mvp.ui.settings;

import com.melrimex.mvp.data.ParkingRepository;

import d.a.b_2;

import e.a.a_2;

/**
 * Each get() builds a new presenter with the repository taken from the provider at that moment;
 * nothing is cached here.
 */
public final class SettingsPresenterFactory implements b_2<SettingsPresenter> {
    private final a_2<ParkingRepository> dataManagerProvider;

    public SettingsPresenterFactory(a_2<ParkingRepository> dataManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
    }

    @Override
    public SettingsPresenter get() {

        return new SettingsPresenter(dataManagerProvider.get());
    }

    /**
     * Static helper; the same as calling the constructor.
     */
    public static SettingsPresenterFactory create(a_2<ParkingRepository> dataManagerProvider) {

        return new SettingsPresenterFactory(dataManagerProvider);
    }
}
