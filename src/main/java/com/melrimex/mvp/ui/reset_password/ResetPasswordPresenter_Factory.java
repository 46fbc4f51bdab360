/*
 * Builds a new ResetPasswordPresenter on each get and reads the repository from the provider each
 * time. Each presenter therefore starts at step 0 with no token from an earlier one.
 */
package com.melrimex.mvp.ui.reset_password;

import com.melrimex.mvp.data.ParkingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResetPasswordPresenter_Factory implements Factory<ResetPasswordPresenter> {

    private final Provider<ParkingRepository> provider;

    public ResetPasswordPresenter_Factory(Provider<ParkingRepository> provider) {
        this.provider = provider;
    }

    /**
     * Static creator that only wraps the given provider.
     */
    public static ResetPasswordPresenter_Factory create(Provider<ParkingRepository> provider) {
        return new ResetPasswordPresenter_Factory(provider);
    }

    @Override
    public ResetPasswordPresenter get() {
        return new ResetPasswordPresenter(provider.get());
    }

}
