/*
 * Writes the event bus and the Android context into a ParkingRepository's fields;
 * DataManagerFactory calls both right after constructing the repository.
 */
package com.melrimex.mvp.data;

import android.content.Context;

import com.melrimex.mvp.util.RxBus;

public final class DataManagerInjector {
  public static final void injectSettings(ParkingRepository target, RxBus eventBus) {
    target.eventBus = eventBus;
  }

  public static final void injectContext(ParkingRepository target, Context context) {
    target.context = context;
  }
}
