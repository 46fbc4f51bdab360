/*
 * Sets ParkedCarsService's package-visible eventBus field to the given RxBus.
 */
package com.melrimex.mvp.data;

import com.melrimex.mvp.util.RxBus;

public final class ParkedCarsServiceInjector {
  public static final void inject(ParkedCarsService target, RxBus eventBus) {
    target.eventBus = eventBus;
  }
}
