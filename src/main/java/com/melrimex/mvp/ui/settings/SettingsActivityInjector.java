/*
 * Assigns the presenter field; a value of another type throws ClassCastException.
 */
package com.melrimex.mvp.ui.settings;

public final class SettingsActivityInjector {
  public static void injectPresenter(SettingsActivity instance, Object value) {
    instance.presenter = ((SettingsPresenter) (value));
  }
}
