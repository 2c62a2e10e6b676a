/*
 * An RxJava operator that unwraps MedChartHttpJsonResult responses: when isResult is true, the
 * contained object is emitted; otherwise an error goes downstream. The error message prefers
 * getRawReason, then getReason, and both use IllegalArgumentException so that the default error
 * handler shows the text. A null response, or a failure with no reason, becomes a
 * NetworkErrorException.
 */
package com.drarorel.dossier.http;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class MedChartHttpResponseOperator<T> implements Observable.Operator<T, MedChartHttpJsonResult<T>> {

    @Override
    public Subscriber<? super MedChartHttpJsonResult<T>> call(final Subscriber<? super T> child) {
        Subscriber<MedChartHttpJsonResult<T>> parent = new Subscriber<MedChartHttpJsonResult<T>>() {

            @Override
            public void onCompleted() {
                child.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                child.onError(e);
            }

            @Override
            public void onNext(MedChartHttpJsonResult<T> response) {

                try {
                    if (response == null) {
                        throw new NetworkErrorException("Server return null.");
                    }

                    if (response.isResult()) {
                        T data = response.getObj();
                        child.onNext(data);
                        // Returning here keeps the failure checks below from running for a
                        // successful response.
                        return;
                    }

                    if (StringUtil.isNotBlank(response.getRawReason())) {
                        throw new IllegalArgumentException(response.getRawReason());
                    }

                    if (StringUtil.isNotBlank(response.getReason())) {
                        throw new IllegalArgumentException(response.getReason());
                    }

                    throw new NetworkErrorException("Server return failed, but no reason.");
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Non-fatal throwables reach the child through this subscriber's onError;
                    // fatal ones are rethrown.
                    Exceptions.throwOrReport(e, this);
                }
            }
        };
        return parent;
    }
}
