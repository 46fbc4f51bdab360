/*
 * Static setters that write the bus, the view state and the repository into SquarePresenter's
 * package-private fields. injectPreferences sets eventBus despite its name.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.util.RxBus;

public final class SquarePresenterMembersInjector {
  public static void injectPreferences(SquarePresenter instance, RxBus preferences) {
    instance.eventBus  = preferences;
  }

  public static void injectViewState(SquarePresenter instance, MapCameraPresenter viewState) {
    instance.viewState  = viewState;
  }

  public static void injectDataManager(SquarePresenter instance, ParkingRepository dataManager) {
    instance.dataManager  = dataManager;
  }
}
