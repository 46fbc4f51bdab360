package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest, for the "/me" request: the profile of the user a
 * token belongs to, here the account the login screen ({@link FacebookActivity}) signed in. Only
 * the fields asked for in the "fields" parameter are given (id and name when none are).
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The callback runs on the main thread. */
    public void executeAsync() {
        JSONObject profile = accessToken != null ? FacebookActivity.profileOf(accessToken.getToken()) : null;
        GraphResponse response;
        if (profile == null) {
            response = new GraphResponse(null);
        } else {
            String fields = parameters.getString("fields", "id,name");
            JSONObject object = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (profile.has(name)) {
                    try {
                        object.put(name, profile.get(name));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            response = new GraphResponse(object);
        }
        GraphResponse done = response;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(done.getJSONObject(), done));
    }

    /** Told the answer of a request for one object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
