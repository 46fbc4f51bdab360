package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' GoogleSignInApi: the sign-in screen's intent, its result,
 * and signing out.
 */
public interface GoogleSignInApi {

    /** The intent of the sign-in screen; start it for a result. */
    Intent getSignInIntent(GoogleApiClient client);

    /** The sign-in screen's result data read back. */
    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);
}
