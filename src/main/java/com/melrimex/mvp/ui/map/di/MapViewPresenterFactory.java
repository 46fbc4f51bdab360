/*
 * Factory shared through one static instance. Each get returns a new MapViewPresenter with nothing
 * injected, so attach must be called on it.
 */
package com.melrimex.mvp.ui.map.di;

import dagger.internal.Factory;

public final class MapViewPresenterFactory implements Factory<MapViewPresenter> {
  private static final MapViewPresenterFactory instance = new MapViewPresenterFactory();

  @Override
  public MapViewPresenter get() {
    return new MapViewPresenter();
  }

  public static MapViewPresenterFactory getInstance() {
    return instance;
  }
}
