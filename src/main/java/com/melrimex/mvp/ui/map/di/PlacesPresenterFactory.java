package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import d.a.b_2;

import e.a.a_2;

/**
 * Each get() builds a new PlacesPresenter. The bus is its only injected field and is set through
 * MarkerClusterBinder.setCluster.
 */
public final class PlacesPresenterFactory implements b_2<PlacesPresenter> {
  private final a_2<RxBus> eventBusProvider;

  public PlacesPresenterFactory(a_2<RxBus> eventBusProvider) {
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public PlacesPresenter get() {
    PlacesPresenter instance = new PlacesPresenter();
    MarkerClusterBinder.setCluster(instance, eventBusProvider.get());
    return instance;
  }

  public static PlacesPresenterFactory create(a_2<RxBus> eventBusProvider) {
    return new PlacesPresenterFactory(eventBusProvider);
  }
}
