/*
 * Dagger factory that creates a new PlacesPresenter on each get call and passes it, with the bus
 * from the provider, to MarkerClusterBinder.setCluster before returning it.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlacesPresenterFactory implements Factory<PlacesPresenter> {
  private final Provider<RxBus> eventBusProvider;

  public PlacesPresenterFactory(Provider<RxBus> eventBusProvider) {
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public PlacesPresenter get() {
    PlacesPresenter instance = new PlacesPresenter();
    MarkerClusterBinder.setCluster(instance, eventBusProvider.get());
    return instance;
  }

  public static PlacesPresenterFactory create(Provider<RxBus> eventBusProvider) {
    return new PlacesPresenterFactory(eventBusProvider);
  }
}
