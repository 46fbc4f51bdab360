package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for Firebase's FirebaseMessaging: keeps the topics this app instance is subscribed to.
 * Member names are the ones the app calls.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new TreeSet<>();

    private FirebaseMessaging() {
    }

    /** getInstance. */
    public static FirebaseMessaging a() {
        return INSTANCE;
    }

    /** subscribeToTopic. */
    public Task<Void> g(String topic) {
        return change(topic, true);
    }

    /** unsubscribeFromTopic. */
    public Task<Void> h(String topic) {
        return change(topic, false);
    }

    /** The topics subscribed to now. */
    public synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new TreeSet<>(topics));
    }

    private Task<Void> change(String topic, boolean subscribe) {
        synchronized (this) {
            if (subscribe) {
                topics.add(topic);
            } else {
                topics.remove(topic);
            }
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
