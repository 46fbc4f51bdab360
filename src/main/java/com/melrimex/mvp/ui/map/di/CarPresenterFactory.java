/*
 * Dagger factory that builds CarPresenter. Each get call creates a new presenter through its
 * package-private constructor, then fills its six collaborator fields from the providers via
 * CarPresenterMembersInjector. Nothing is cached, so two calls give two separate presenters.
 * attach is still required on the result, because the factory sets only the injected fields.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CarPresenterFactory implements Factory<CarPresenter> {
  private final Provider<RxBus> eventBusProvider;

  private final Provider<CarMapPresenter> detailControllerProvider;

  private final Provider<LocationPresenter> locationTrackerProvider;

  private final Provider<SuspensionPresenter> selectionControllerProvider;

  private final Provider<SquarePresenter> searchControllerProvider;

  private final Provider<MapCameraPresenter> mapPresenterProvider;

  public CarPresenterFactory(Provider<RxBus> eventBusProvider,
      Provider<CarMapPresenter> detailControllerProvider,
      Provider<LocationPresenter> locationTrackerProvider,
      Provider<SuspensionPresenter> selectionControllerProvider,
      Provider<SquarePresenter> searchControllerProvider, Provider<MapCameraPresenter> mapPresenterProvider) {
    this.eventBusProvider = eventBusProvider;
    this.detailControllerProvider = detailControllerProvider;
    this.locationTrackerProvider = locationTrackerProvider;
    this.selectionControllerProvider = selectionControllerProvider;
    this.searchControllerProvider = searchControllerProvider;
    this.mapPresenterProvider = mapPresenterProvider;
  }

  @Override
  public CarPresenter get() {
    // The constructor leaves every field null, and each injector assigns exactly one field, so the
    // order of the calls below does not matter.
    CarPresenter instance = new CarPresenter();
    CarPresenterMembersInjector.injectEventBus(instance, eventBusProvider.get());
    CarPresenterMembersInjector.injectDetailController(instance, detailControllerProvider.get());
    CarPresenterMembersInjector.injectLocationTracker(instance, locationTrackerProvider.get());
    CarPresenterMembersInjector.injectSelectionController(instance, selectionControllerProvider.get());
    CarPresenterMembersInjector.injectSearchController(instance, searchControllerProvider.get());
    CarPresenterMembersInjector.injectMapPresenter(instance, mapPresenterProvider.get());
    return instance;
  }

  /**
   * Static alternative to the constructor; the providers are only stored, and none of them is
   * called until get.
   */
  public static CarPresenterFactory create(Provider<RxBus> eventBusProvider,
      Provider<CarMapPresenter> detailControllerProvider,
      Provider<LocationPresenter> locationTrackerProvider,
      Provider<SuspensionPresenter> selectionControllerProvider,
      Provider<SquarePresenter> searchControllerProvider, Provider<MapCameraPresenter> mapPresenterProvider) {
    return new CarPresenterFactory(eventBusProvider, detailControllerProvider, locationTrackerProvider, selectionControllerProvider, searchControllerProvider, mapPresenterProvider);
  }
}
