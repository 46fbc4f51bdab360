/*
 * Static setters that write CarPresenter's package-private collaborator fields, one field per
 * method, which works because both classes share this package. CarPresenterFactory calls all six
 * after construction. They do no checks, so a null argument leaves that field null.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

public final class CarPresenterMembersInjector {
  public static void injectSelectionController(CarPresenter instance,
      SuspensionPresenter selectionController) {
      instance.selectionController = selectionController;
  }

  public static void injectLocationTracker(CarPresenter instance,
      LocationPresenter locationTracker) {
      instance.locationTracker = locationTracker;
  }

  public static void injectEventBus(CarPresenter instance, RxBus eventBus) {
      instance.eventBus = eventBus;
  }

  public static void injectMapPresenter(CarPresenter instance, MapCameraPresenter mapPresenter) {
      instance.mapPresenter = mapPresenter;
  }

  public static void injectDetailController(CarPresenter instance,
      CarMapPresenter detailController) {
      instance.detailController = detailController;
  }

  public static void injectSearchController(CarPresenter instance,
      SquarePresenter searchController) {
      instance.searchController = searchController;
  }
}
