/*
 * Static setters that write each dependency into CarMapPresenter's fields. The method names differ
 * from the fields they set: the presenter goes into markerEvents and the squarePresenter into
 * mapModel.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

public final class MapFragmentMembersInjector {
  public static void injectPresenter(CarMapPresenter instance, MapCameraPresenter presenter) {
    instance.markerEvents  = presenter;
  }

  public static void injectSquarePresenter(CarMapPresenter instance,
      SquarePresenter squarePresenter) {
    instance.mapModel  = squarePresenter;
  }

  public static void injectPreferences(CarMapPresenter instance, RxBus preferences) {
    instance.eventBus  = preferences;
  }
}
