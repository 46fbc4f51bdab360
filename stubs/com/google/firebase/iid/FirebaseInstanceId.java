package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId: gives this app instance an id and a messaging token.
 * Both are made once per process; a run or test may set the token to use instead.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString();
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token handed out from now on; null makes a new one on the next request. */
    public synchronized void setToken(String token) {
        this.token = token;
    }

    /** The id and token, delivered on the main thread. */
    public Task<InstanceIdResult> getInstanceId() {
        String t;
        synchronized (this) {
            if (token == null) {
                token = id + ":" + UUID.randomUUID().toString().replace("-", "");
            }
            t = token;
        }
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        source.setResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return t;
            }
        });
        return source.getTask();
    }
}
