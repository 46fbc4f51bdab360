package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback: receives a {@link PendingResult}'s result.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
