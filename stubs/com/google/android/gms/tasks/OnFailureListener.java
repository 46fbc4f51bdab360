package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnFailureListener, a {@link Task} listener.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
