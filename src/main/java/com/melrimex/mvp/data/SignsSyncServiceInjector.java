/*
 * Sets SignsSyncService's package-visible dataManager field to the given repository.
 */
package com.melrimex.mvp.data;

public final class SignsSyncServiceInjector {
  public static final void inject(SignsSyncService target, ParkingRepository dataManager) {
    target.dataManager = dataManager;
  }
}
