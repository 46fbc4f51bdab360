package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import d.a.b_2;

import e.a.a_2;

/**
 * Creates a new LocationPresenter on each get() with only the RxBus set. init must supply the
 * activity and repository before use.
 */
public final class LocationPresenterFactory implements b_2<LocationPresenter> {
  private final a_2<RxBus> preferencesProvider;

  public LocationPresenterFactory(a_2<RxBus> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public LocationPresenter get() {
    LocationPresenter instance = new LocationPresenter();
    LocationPresenterMembersInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  public static LocationPresenterFactory create(a_2<RxBus> preferencesProvider) {
    return new LocationPresenterFactory(preferencesProvider);
  }
}
