package com.welveza.bff.utils;

import rx.Observable;

public class RxUtils {

    /**
     * Work on the computation scheduler, results on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applyComputationSchedulers() {
        return com.obleren.commonservice.utils.RxUtils.applyComputationSchedulers();
    }
}
