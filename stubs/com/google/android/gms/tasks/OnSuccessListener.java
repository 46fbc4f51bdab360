package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnSuccessListener, a {@link Task} listener.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
