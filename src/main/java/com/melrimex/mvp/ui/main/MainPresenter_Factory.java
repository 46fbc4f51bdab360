package com.melrimex.mvp.ui.main;

import com.melrimex.mvp.data.ParkingRepository;

/**
 * Each get call builds a new MainPresenter, taking the repository from the provider at that
 * moment.
 */
public final class MainPresenter_Factory implements d.a.b_2<MainPresenter> {
  private final e.a.a_2<ParkingRepository> provider;

  public MainPresenter_Factory(e.a.a_2<ParkingRepository> provider) {
    this.provider = provider;
  }

  @Override
  public MainPresenter get() {
    return new MainPresenter(provider.get());
  }

  public static MainPresenter_Factory create(e.a.a_2<ParkingRepository> provider) {
    return new MainPresenter_Factory(provider);
  }
}
