/*
 * Builds a new MainPresenter on every get call, taking the ParkingRepository from the provider at
 * that moment; create is a static shortcut for the constructor.
 */
package com.melrimex.mvp.ui.main;

import com.melrimex.mvp.data.ParkingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final Provider<ParkingRepository> provider;

  public MainPresenter_Factory(Provider<ParkingRepository> provider) {
    this.provider = provider;
  }

  @Override
  public MainPresenter get() {
    return new MainPresenter(provider.get());
  }

  public static MainPresenter_Factory create(Provider<ParkingRepository> provider) {
    return new MainPresenter_Factory(provider);
  }
}
