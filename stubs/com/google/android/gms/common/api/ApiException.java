package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ApiException: a failed call with its {@link Status}.
 */
public class ApiException extends Exception {

    protected final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.f() != null ? status.f() : ""));
        mStatus = status;
    }

    /** getStatusCode. */
    public int b() {
        return mStatus.getStatusCode();
    }
}
