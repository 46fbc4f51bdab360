package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import d.a.b_2;

import e.a.a_2;

/**
 * Each get() builds a new MapPresenter and fills its two package-private fields. activity and
 * repository come later through attach.
 */
public final class MapPresenterFactory implements b_2<MapPresenter> {
  private final a_2<RxBus> eventBusProvider;

  private final a_2<LocationPresenter> locationTrackerProvider;

  public MapPresenterFactory(a_2<RxBus> eventBusProvider,
      a_2<LocationPresenter> locationTrackerProvider) {
    this.eventBusProvider = eventBusProvider;
    this.locationTrackerProvider = locationTrackerProvider;
  }

  @Override
  public MapPresenter get() {
    MapPresenter instance = new MapPresenter();
    MapPresenterMembersInjector.injectEventBus(instance, eventBusProvider.get());
    MapPresenterMembersInjector.injectLocationTracker(instance, locationTrackerProvider.get());
    return instance;
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static MapPresenterFactory create(a_2<RxBus> eventBusProvider,
      a_2<LocationPresenter> locationTrackerProvider) {
    return new MapPresenterFactory(eventBusProvider, locationTrackerProvider);
  }
}
