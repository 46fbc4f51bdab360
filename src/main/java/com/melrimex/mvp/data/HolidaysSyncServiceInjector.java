/*
 * Assigns the given ParkingRepository to HolidaysSyncService's package-visible dataManager field.
 */
package com.melrimex.mvp.data;

public final class HolidaysSyncServiceInjector {
  public static final void inject(HolidaysSyncService target, ParkingRepository dataManager) {
    target.dataManager = dataManager;
  }
}
