package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import d.a.b_2;

import e.a.a_2;

/**
 * Each get() builds a new CarPresenter and injects its six package-private fields. activity,
 * repository and adapter are not injected; they come through attach.
 */
public final class CarPresenterFactory implements b_2<CarPresenter> {
  private final a_2<RxBus> eventBusProvider;

  private final a_2<CarMapPresenter> detailControllerProvider;

  private final a_2<LocationPresenter> locationTrackerProvider;

  private final a_2<SuspensionPresenter> selectionControllerProvider;

  private final a_2<SquarePresenter> searchControllerProvider;

  private final a_2<MapPresenter> mapPresenterProvider;

  /**
   * The providers are stored here, not resolved. Each get() asks each provider once.
   */
  public CarPresenterFactory(a_2<RxBus> eventBusProvider,
      a_2<CarMapPresenter> detailControllerProvider,
      a_2<LocationPresenter> locationTrackerProvider,
      a_2<SuspensionPresenter> selectionControllerProvider,
      a_2<SquarePresenter> searchControllerProvider, a_2<MapPresenter> mapPresenterProvider) {
    this.eventBusProvider = eventBusProvider;
    this.detailControllerProvider = detailControllerProvider;
    this.locationTrackerProvider = locationTrackerProvider;
    this.selectionControllerProvider = selectionControllerProvider;
    this.searchControllerProvider = searchControllerProvider;
    this.mapPresenterProvider = mapPresenterProvider;
  }

  @Override
  public CarPresenter get() {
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
   * Static entry point, with the same argument order as the constructor.
   */
  public static CarPresenterFactory create(a_2<RxBus> eventBusProvider,
      a_2<CarMapPresenter> detailControllerProvider,
      a_2<LocationPresenter> locationTrackerProvider,
      a_2<SuspensionPresenter> selectionControllerProvider,
      a_2<SquarePresenter> searchControllerProvider, a_2<MapPresenter> mapPresenterProvider) {
    return new CarPresenterFactory(eventBusProvider, detailControllerProvider, locationTrackerProvider, selectionControllerProvider, searchControllerProvider, mapPresenterProvider);
  }
}
