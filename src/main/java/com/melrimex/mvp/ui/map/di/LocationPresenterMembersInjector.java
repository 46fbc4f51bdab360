/*
 * Writes the RxBus into LocationPresenter's package-private eventBus field, which init subscribes
 * through.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

public final class LocationPresenterMembersInjector {
  public static void injectPreferences(LocationPresenter instance, RxBus preferences) {
    instance.eventBus  = preferences;
  }
}
