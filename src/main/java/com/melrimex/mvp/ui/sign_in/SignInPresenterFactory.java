/*
 * Dagger factory producing SignInPresenter from a ParkingRepository provider.
 */
package com.melrimex.mvp.ui.sign_in;

import com.melrimex.mvp.data.ParkingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignInPresenterFactory implements Factory<SignInPresenter> {
    private final Provider<ParkingRepository> dataManagerProvider;

    public SignInPresenterFactory(Provider<ParkingRepository> dataManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
    }

    /**
     * Builds a new presenter on every call and asks the provider for the repository each time.
     * create wraps a provider in a new factory.
     */
    @Override
    public SignInPresenter get() {

        return new SignInPresenter(dataManagerProvider.get());
    }

    public static SignInPresenterFactory create(Provider<ParkingRepository> dataManagerProvider) {

        return new SignInPresenterFactory(dataManagerProvider);
    }
}
