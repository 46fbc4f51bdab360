/*
 * Dagger factory that builds a new CarMapPresenter on each get and fills its markerEvents,
 * mapModel and eventBus fields through MapFragmentMembersInjector. Each provider is asked once per
 * get, so whether the objects are shared between instances depends on each provider's scope.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MapFragmentFactory implements Factory<CarMapPresenter> {
  /**
   * Its MapCameraPresenter is stored in markerEvents, despite the provider's name.
   */
  private final Provider<MapCameraPresenter> viewProvider;

  /**
   * Its SquarePresenter is stored in mapModel.
   */
  private final Provider<SquarePresenter> squarePresenterProvider;

  private final Provider<RxBus> preferencesProvider;

  public MapFragmentFactory(Provider<MapCameraPresenter> viewProvider, Provider<SquarePresenter> squarePresenterProvider, Provider<RxBus> preferencesProvider) {
    this.viewProvider = viewProvider;
    this.squarePresenterProvider = squarePresenterProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public CarMapPresenter get() {
    CarMapPresenter instance = new CarMapPresenter();
    MapFragmentMembersInjector.injectPresenter(instance, viewProvider.get());
    MapFragmentMembersInjector.injectSquarePresenter(instance, squarePresenterProvider.get());
    MapFragmentMembersInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  public static MapFragmentFactory create(Provider<MapCameraPresenter> viewProvider, Provider<SquarePresenter> squarePresenterProvider, Provider<RxBus> preferencesProvider) {
    return new MapFragmentFactory(viewProvider, squarePresenterProvider, preferencesProvider);
  }
}
