/*
 * Dagger factory that builds SettingsPresenter instances from a repository provider.
 */
package com.melrimex.mvp.ui.settings;

import com.melrimex.mvp.data.ParkingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsPresenterFactory implements Factory<SettingsPresenter> {
    private final Provider<ParkingRepository> dataManagerProvider;

    public SettingsPresenterFactory(Provider<ParkingRepository> dataManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
    }

    /**
     * Each call creates a new presenter and asks the provider for the repository again; nothing is
     * cached here.
     */
    @Override
    public SettingsPresenter get() {

        return new SettingsPresenter(dataManagerProvider.get());
    }

    public static SettingsPresenterFactory create(Provider<ParkingRepository> dataManagerProvider) {

        return new SettingsPresenterFactory(dataManagerProvider);
    }
}
