package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnCanceledListener, a {@link Task} listener.
 */
public interface OnCanceledListener {
    void onCanceled();
}
