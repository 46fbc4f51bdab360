package com.melrimex.mvp.ui.main;

/**
 * Sets MainActivity's package-private presenter field directly to the given presenter.
 */
public final class MainPresenterInjector {

  public static void inject(MainActivity activity, MainPresenter value) {
    activity.presenter = value;
  }
}
