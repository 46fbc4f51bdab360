package com.melrimex.mvp.ui.sign_up;

import com.melrimex.mvp.data.ParkingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new presenter with the repository taken from the provider at that moment.
 */
public final class SignUpPresenterFactory implements Factory<SignUpPresenter> {
    private final Provider<ParkingRepository> repositoryProvider;

    public SignUpPresenterFactory(Provider<ParkingRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public SignUpPresenter get() {
        return new SignUpPresenter(repositoryProvider.get());
    }

    public static SignUpPresenterFactory create(Provider<ParkingRepository> repositoryProvider) {
        return new SignUpPresenterFactory(repositoryProvider);
    }
}
