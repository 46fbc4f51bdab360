package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult: this app instance's id and messaging token.
 */
public interface InstanceIdResult {

    String getId();

    String getToken();
}
