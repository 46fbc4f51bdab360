/*
 * Writes the RxBus into SuspensionPresenter's eventBus, which start subscribes through.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

public final class SuspensionPresenterMembersInjector {
  public static void injectPreferences(SuspensionPresenter instance, RxBus preferences) {
    instance.eventBus  = preferences;
  }
}
