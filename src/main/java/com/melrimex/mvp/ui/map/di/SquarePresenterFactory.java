/*
 * Dagger factory that ties three providers to SquarePresenter's package-private fields through
 * SquarePresenterMembersInjector. create is the static entry point that wraps the providers. The
 * result still needs attach before refresh.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.util.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates a new SquarePresenter on each get() and fills eventBus, viewState and dataManager
 * from the providers. The constructor is package-private, so code outside this package gets one
 * only through here.
 */
public final class SquarePresenterFactory implements Factory<SquarePresenter> {
  /**
   * Supplies the RxBus stored as eventBus. attach receives camera events and posts square updates
   * through it.
   */
  private final Provider<RxBus> preferencesProvider;

  /**
   * Supplies the MapCameraPresenter stored as viewState, which is read on every camera event.
   */
  private final Provider<MapCameraPresenter> viewStateProvider;

  /**
   * Supplies the repository used to run the update check and read the squares JSON.
   */
  private final Provider<ParkingRepository> dataManagerProvider;

  public SquarePresenterFactory(Provider<RxBus> preferencesProvider,
      Provider<MapCameraPresenter> viewStateProvider, Provider<ParkingRepository> dataManagerProvider) {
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

  public static SquarePresenterFactory create(Provider<RxBus> preferencesProvider,
      Provider<MapCameraPresenter> viewStateProvider, Provider<ParkingRepository> dataManagerProvider) {
    return new SquarePresenterFactory(preferencesProvider, viewStateProvider, dataManagerProvider);
  }
}
