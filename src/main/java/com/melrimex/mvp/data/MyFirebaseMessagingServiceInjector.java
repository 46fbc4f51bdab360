/*
 * Assigns the given ParkingRepository to MyFirebaseMessagingService's package-visible dataManager
 * field, from outside the class.
 */
package com.melrimex.mvp.data;

public final class MyFirebaseMessagingServiceInjector {
  public static final void inject(MyFirebaseMessagingService target, ParkingRepository dataManager) {
    target.dataManager = dataManager;
  }
}
