package com.melrimex.mvp.util;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The app's event bus: one per application. post() hands an event to every current subscriber of
 * its type; nothing is kept for later subscribers.
 */
public class RxBus {
    private final PublishSubject<Object> bus = PublishSubject.create();

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * The events of the given type (subclasses included), from the thread that posts them.
     */
    public <T> Observable<T> ofType(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
