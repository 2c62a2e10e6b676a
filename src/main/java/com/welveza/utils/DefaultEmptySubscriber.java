/*
 * An RxJava subscriber that ignores items and completion and only logs errors through LogUtil.
 * This lets a fire-and-forget chain subscribe without a missing onError handler throwing.
 */
package com.welveza.utils;

import com.drarorel.dossier.util.LogUtil;

import rx.Subscriber;

public class DefaultEmptySubscriber<T> extends Subscriber<T> {

    private static final String TAG= "DefaultEmptySubscriber";

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e(TAG,e.toString());

    }

    @Override
    public void onNext(T t) {

    }
}
