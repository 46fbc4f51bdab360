package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager: opens the login screen ({@link FacebookActivity})
 * for a result, and turns that result, handed to a CallbackManager, into the current access token
 * and a call of the registered callback.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The result comes back to the activity's onActivityResult. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions are passed on unchecked; the Facebook SDK's version throws a
        // FacebookException when a publish permission is among them.
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared here; the Facebook SDK's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> {
                    if (resultCode != Activity.RESULT_OK) {
                        callback.onCancel();
                    } else if (data == null || data.getStringExtra(FacebookActivity.EXTRA_TOKEN) == null) {
                        callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
                    } else {
                        AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                                data.getStringExtra(FacebookActivity.EXTRA_USER_ID));
                        AccessToken.setCurrentAccessToken(token);
                        callback.onSuccess(new LoginResult(token));
                    }
                    return true;
                });
    }
}
