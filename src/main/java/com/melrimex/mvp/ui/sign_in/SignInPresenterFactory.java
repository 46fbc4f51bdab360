package com.melrimex.mvp.ui.sign_in;

import com.melrimex.mvp.data.ParkingRepository;

import d.a.b_2;

import e.a.a_2;

/**
 * Each get() builds a new presenter with the repository taken from the provider at that moment;
 * nothing is cached here.
 */
public final class SignInPresenterFactory implements b_2<SignInPresenter> {
    private final a_2<ParkingRepository> dataManagerProvider;

    public SignInPresenterFactory(a_2<ParkingRepository> dataManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
    }

    @Override
    public SignInPresenter get() {

        return new SignInPresenter(dataManagerProvider.get());
    }

    /**
     * Static helper; the same as calling the constructor.
     */
    public static SignInPresenterFactory create(a_2<ParkingRepository> dataManagerProvider) {

        return new SignInPresenterFactory(dataManagerProvider);
    }
}
