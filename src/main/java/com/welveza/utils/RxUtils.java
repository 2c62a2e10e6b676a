package com.welveza.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Scheduler helpers shared by the app's Rx chains.
 */
public class RxUtils {

    /**
     * Work on the io scheduler, results delivered on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Work on the computation scheduler, results delivered on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applyComputationSchedulers() {
        return observable -> observable.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs the work once on the io scheduler; its result and errors are dropped.
     */
    public static <T> Subscription runOnWorkThread(Func0<T> work) {
        return Observable.fromCallable(work::call)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Calls the action on the main thread after the given milliseconds.
     */
    public static Subscription delay(long millis, Action1<Long> action) {
        return Observable.timer(millis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, Throwable::printStackTrace);
    }
}
