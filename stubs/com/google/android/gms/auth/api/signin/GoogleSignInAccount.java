package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' GoogleSignInAccount: the signed-in Google user. Member names
 * are the ones the app calls.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String id, String displayName, String email, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    /** getDisplayName. */
    public String d() {
        return displayName;
    }

    /** getEmail: null unless the sign-in asked for it. */
    public String e() {
        return email;
    }

    /** getIdToken: null unless the sign-in asked for it. */
    public String i() {
        return idToken;
    }
}
