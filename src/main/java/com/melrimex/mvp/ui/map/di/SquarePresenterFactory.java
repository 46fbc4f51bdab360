package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.util.RxBus;

import d.a.b_2;

import e.a.a_2;

/**
 * Creates a new SquarePresenter on each get() and fills preferences, viewState and dataManager
 * from the providers. The constructor is package-private, so code outside this package gets one
 * only through here.
 */
public final class SquarePresenterFactory implements b_2<SquarePresenter> {
  private final a_2<RxBus> preferencesProvider;

  private final a_2<MapPresenter> viewStateProvider;

  private final a_2<ParkingRepository> dataManagerProvider;

  public SquarePresenterFactory(a_2<RxBus> preferencesProvider,
      a_2<MapPresenter> viewStateProvider, a_2<ParkingRepository> dataManagerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.viewStateProvider = viewStateProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public SquarePresenter get() {
    SquarePresenter instance = new SquarePresenter();
    SquarePresenterMembersInjector.injectPreferences(instance, preferencesProvider.get());
    SquarePresenterMembersInjector.injectViewState(instance, viewStateProvider.get());
    SquarePresenterMembersInjector.injectDataManager(instance, dataManagerProvider.get());
    return instance;
  }

  public static SquarePresenterFactory create(a_2<RxBus> preferencesProvider,
      a_2<MapPresenter> viewStateProvider, a_2<ParkingRepository> dataManagerProvider) {
    return new SquarePresenterFactory(preferencesProvider, viewStateProvider, dataManagerProvider);
  }
}
