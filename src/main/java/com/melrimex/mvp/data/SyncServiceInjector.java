package com.melrimex.mvp.data;

public final class SyncServiceInjector {
  /**
   * Sets the field directly, so dataManager must stay non-private.
   */
  public static final void inject(SyncService target, ParkingRepository dataManager) {
    target.dataManager = dataManager;
  }
}
