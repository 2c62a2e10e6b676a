package com.drarorel.usercenter.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * An in-process event bus: post an event, and every subscriber of its class receives it.
 */
public class XSLRxBus {
    private static final Subject<Object, Object> BUS = new SerializedSubject<>(PublishSubject.create());

    public static void post(Object event) {
        BUS.onNext(event);
    }

    public static <T> Observable<T> observeEvents(Class<T> eventType) {
        return BUS.ofType(eventType);
    }
}
