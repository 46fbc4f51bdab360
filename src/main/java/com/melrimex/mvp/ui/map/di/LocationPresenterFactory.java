/*
 * Dagger factory that builds a new LocationPresenter on each get and sets its eventBus from the
 * RxBus provider. init must still be called on the result before use.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationPresenterFactory implements Factory<LocationPresenter> {
  private final Provider<RxBus> preferencesProvider;

  public LocationPresenterFactory(Provider<RxBus> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public LocationPresenter get() {
    LocationPresenter instance = new LocationPresenter();
    LocationPresenterMembersInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  public static LocationPresenterFactory create(Provider<RxBus> preferencesProvider) {
    return new LocationPresenterFactory(preferencesProvider);
  }
}
