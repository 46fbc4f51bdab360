/*
 * Assigns the given ParkingRepository to a CarsSyncService's package-visible dataManager field.
 */
package com.melrimex.mvp.data;

public final class CarsSyncServiceInjector {
  public static final void inject(CarsSyncService target, ParkingRepository dataManager) {
    target.dataManager = dataManager;
  }
}
