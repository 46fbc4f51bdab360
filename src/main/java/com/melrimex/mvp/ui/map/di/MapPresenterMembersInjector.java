/*
 * Static setters for MapCameraPresenter's two package-private fields, used by MapPresenterFactory
 * right after construction.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

public final class MapPresenterMembersInjector {
  public static void injectLocationTracker(MapCameraPresenter instance,
      LocationPresenter locationTracker) {
      instance.locationTracker = locationTracker;
  }

  public static void injectEventBus(MapCameraPresenter instance, RxBus eventBus) {
      instance.eventBus = eventBus;
  }
}
