package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import d.a.b_2;

import e.a.a_2;

/**
 * Builds a new CarMapPresenter on every get() and fills its three fields from one fresh get() on
 * each provider.
 */
public final class MapFragmentFactory implements b_2<CarMapPresenter> {
  private final a_2<MapPresenter> viewProvider;

  private final a_2<SquarePresenter> squarePresenterProvider;

  private final a_2<RxBus> preferencesProvider;

  public MapFragmentFactory(a_2<MapPresenter> viewProvider, a_2<SquarePresenter> squarePresenterProvider, a_2<RxBus> preferencesProvider) {
    this.viewProvider = viewProvider;
    this.squarePresenterProvider = squarePresenterProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public CarMapPresenter get() {
    CarMapPresenter instance = new CarMapPresenter();
    // markerEvents gets the MapPresenter, mapModel gets the SquarePresenter and eventBus gets the
    // RxBus; see MapFragmentMembersInjector.
    MapFragmentMembersInjector.injectPresenter(instance, viewProvider.get());
    MapFragmentMembersInjector.injectSquarePresenter(instance, squarePresenterProvider.get());
    MapFragmentMembersInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  public static MapFragmentFactory create(a_2<MapPresenter> viewProvider, a_2<SquarePresenter> squarePresenterProvider, a_2<RxBus> preferencesProvider) {
    return new MapFragmentFactory(viewProvider, squarePresenterProvider, preferencesProvider);
  }
}
