package com.melrimex.mvp.ui.reset_password;

import com.melrimex.mvp.data.ParkingRepository;

import d.a.b_2;

import e.a.a_2;

/**
 * Each get() builds a new presenter, so step and token start at 0 and "" for every instance.
 */
public final class ResetPasswordPresenter_Factory implements b_2<ResetPasswordPresenter> {

    private final a_2<ParkingRepository> provider;

    public ResetPasswordPresenter_Factory(a_2<ParkingRepository> provider) {
        this.provider = provider;
    }

    public static ResetPasswordPresenter_Factory create(a_2<ParkingRepository> provider) {
        return new ResetPasswordPresenter_Factory(provider);
    }

    @Override
    public ResetPasswordPresenter get() {
        return new ResetPasswordPresenter(provider.get());
    }

}
