package com.melrimex.mvp.ui.map.di;

import d.a.b_2;

public final class MapViewPresenterFactory implements b_2<MapViewPresenter> {
  /**
   * One shared factory, but every get() returns a new, unattached MapViewPresenter.
   */
  private static final MapViewPresenterFactory instance = new MapViewPresenterFactory();

  @Override
  public MapViewPresenter get() {
    return new MapViewPresenter();
  }

  public static MapViewPresenterFactory getInstance() {
    return instance;
  }
}
