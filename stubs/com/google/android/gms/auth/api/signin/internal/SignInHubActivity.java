package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Google Play services' sign-in screen. There is no account picker here: the account
 * chosen is the one the run or test set with {@link #setAccount}. The screen finishes at once with
 * RESULT_OK and that account (its email and ID token only when the intent asks for them), or
 * RESULT_CANCELED when no account was set.
 */
public class SignInHubActivity extends Activity {

    public static final String EXTRA_EMAIL_REQUESTED = "signin/email_requested";
    public static final String EXTRA_SERVER_CLIENT_ID = "signin/server_client_id";
    public static final String EXTRA_ID = "signin/id";
    public static final String EXTRA_NAME = "signin/name";
    public static final String EXTRA_EMAIL = "signin/email";
    public static final String EXTRA_ID_TOKEN = "signin/id_token";

    private static GoogleSignInAccount account;

    /** The account the user picks on the next sign-in screens; null cancels them. */
    public static synchronized void setAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount chosen;
        synchronized (SignInHubActivity.class) {
            chosen = account;
        }
        if (chosen == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent()
                    .putExtra(EXTRA_ID, chosen.getId())
                    .putExtra(EXTRA_NAME, chosen.getDisplayName());
            if (getIntent().getBooleanExtra(EXTRA_EMAIL_REQUESTED, false)) {
                data.putExtra(EXTRA_EMAIL, chosen.getEmail());
            }
            if (getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
                data.putExtra(EXTRA_ID_TOKEN, chosen.getIdToken());
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
