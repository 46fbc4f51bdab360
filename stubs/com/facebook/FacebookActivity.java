package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's login screen. There is no Facebook here: the user who logs in is
 * the account the run or test set with {@link #setAccount}. The screen finishes at once with
 * RESULT_OK, that user's token and the permissions asked for, or RESULT_CANCELED when no account
 * was set.
 */
public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "facebook/permissions";
    public static final String EXTRA_USER_ID = "facebook/user_id";
    public static final String EXTRA_TOKEN = "facebook/token";

    private static String userId;
    private static String token;
    private static JSONObject profile;

    /** The account that logs in on the next login screens; a null userId cancels them. */
    public static synchronized void setAccount(String userId, String token, String name, String email) {
        FacebookActivity.userId = userId;
        FacebookActivity.token = token;
        try {
            profile = userId == null ? null
                    : new JSONObject().put("id", userId).put("name", name).put("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The profile of the user the token belongs to, or null. */
    static synchronized JSONObject profileOf(String accessToken) {
        return profile != null && accessToken != null && accessToken.equals(token) ? profile : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (FacebookActivity.class) {
            if (userId == null) {
                setResult(RESULT_CANCELED);
            } else {
                ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_USER_ID, userId)
                        .putExtra(EXTRA_TOKEN, token)
                        .putStringArrayListExtra(EXTRA_PERMISSIONS, permissions));
            }
        }
        finish();
    }
}
