package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Task: the result of an asynchronous call. It is completed
 * through a {@link TaskCompletionSource}; listeners run on the main thread once it is complete,
 * also when they are added after completion.
 */
public class Task<TResult> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    Task() {
    }

    synchronized boolean finish(TResult result, Exception exception, boolean canceled) {
        if (complete) {
            return false;
        }
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
        complete = true;
        for (Runnable r : pending) {
            MAIN.post(r);
        }
        pending.clear();
        return true;
    }

    private synchronized Task<TResult> whenDone(Runnable r) {
        if (complete) {
            MAIN.post(r);
        } else {
            pending.add(r);
        }
        return this;
    }

    /** Complete, not canceled and without failure. */
    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    /** Throws when the task failed or is not complete. */
    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (canceled) {
            throw new CancellationException();
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return whenDone(() -> {
            if (canceled) {
                listener.onCanceled();
            }
        });
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenDone(() -> {
            if (!canceled && exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    /** Bound to an activity: not called once the activity is finishing. */
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (isSuccessful() && !activity.isFinishing()) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
    }

    /** Thrown by getResult for a canceled task. */
    public static class CancellationException extends IllegalStateException {
    }
}
