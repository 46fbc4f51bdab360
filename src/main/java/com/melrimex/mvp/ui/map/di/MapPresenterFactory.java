/*
 * Dagger factory for MapCameraPresenter. Each get call builds a new presenter and sets its bus and
 * LocationPresenter through MapPresenterMembersInjector. The providers are only stored until get
 * runs, and attach and onMapReady are still needed before the presenter is usable.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MapPresenterFactory implements Factory<MapCameraPresenter> {
  private final Provider<RxBus> eventBusProvider;

  private final Provider<LocationPresenter> locationTrackerProvider;

  public MapPresenterFactory(Provider<RxBus> eventBusProvider,
      Provider<LocationPresenter> locationTrackerProvider) {
    this.eventBusProvider = eventBusProvider;
    this.locationTrackerProvider = locationTrackerProvider;
  }

  @Override
  public MapCameraPresenter get() {
    MapCameraPresenter instance = new MapCameraPresenter();
    MapPresenterMembersInjector.injectEventBus(instance, eventBusProvider.get());
    MapPresenterMembersInjector.injectLocationTracker(instance, locationTrackerProvider.get());
    return instance;
  }

  public static MapPresenterFactory create(Provider<RxBus> eventBusProvider,
      Provider<LocationPresenter> locationTrackerProvider) {
    return new MapPresenterFactory(eventBusProvider, locationTrackerProvider);
  }
}
