package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Result: anything a {@link PendingResult} delivers.
 */
public interface Result {
    Status getStatus();
}
