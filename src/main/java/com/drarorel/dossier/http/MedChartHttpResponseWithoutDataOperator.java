/*
 * An RxJava operator for calls whose body carries no useful data: each MedChartHttpJsonResult
 * becomes true on success, or an error carrying its reason. A null response or a failure with no
 * reason becomes a NetworkErrorException.
 */
package com.drarorel.dossier.http;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;

public class MedChartHttpResponseWithoutDataOperator<T> implements Observable.Operator<Boolean, MedChartHttpJsonResult> {
    @Override
    public Subscriber<? super MedChartHttpJsonResult> call(final Subscriber<? super Boolean> subscriber) {
        return new Subscriber<MedChartHttpJsonResult>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(MedChartHttpJsonResult result) {
                try {
                    if (result == null) {
                        throw new NetworkErrorException("Server return null.");
                    }

                    if (result.isResult()) {
                        subscriber.onNext(true);
                        return;
                    }

                    // Only getReason is checked here, not a raw reason.
                    if (StringUtil.isNotBlank(result.getReason())) {
                        throw new IllegalArgumentException(result.getReason());
                    }

                    throw new NetworkErrorException("Server return failed, but no reason.");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions go straight to the subscriber's onError rather than through
                    // Exceptions.throwOrReport. Only Exception is caught, so an Error thrown in
                    // this block propagates to the caller.
                    subscriber.onError(e);
                }
            }
        };
    }
}
