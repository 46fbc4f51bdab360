package com.melrimex.mvp.util;

import rx.Subscription;

/**
 * Small helpers for Rx subscriptions.
 */
public final class RxUtils {
    private RxUtils() {}

    /**
     * Unsubscribes when the subscription exists and is still subscribed.
     */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
