/*
 * Unwraps an AdSystemBaseResult into its data for an RxJava 1 chain built with lift. A successful
 * result emits getData() downstream. A null result, or a failure with an empty reason, becomes a
 * NetworkErrorException, and a failure with a reason becomes an IllegalArgumentException carrying
 * that reason. Upstream completion and errors pass straight through with a debug log.
 */
package com.welveza.ad.operator;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;
import android.util.Log;

import com.welveza.ad.model.AdSystemBaseResult;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class AdSystemHttpJsonResultOperator<T> implements Observable.Operator<T, AdSystemBaseResult<T>> {
    @Override
    public Subscriber<? super AdSystemBaseResult<T>> call(final Subscriber<? super T> subscriber) {
        return new Subscriber<AdSystemBaseResult<T>>() {
            @Override
            public void onCompleted() {
                Log.d("operator", "onComplete:");
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                Log.d("operator", "onError:");
                subscriber.onError(e);
            }

            @Override
            public void onNext(AdSystemBaseResult<T> result) {
                try {
                    if (result == null) {
                        throw new NetworkErrorException("Server return null.");
                    }

                    if (result.isSucceed()) {
                        subscriber.onNext(result.getData());
                    } else {
                        if (TextUtils.isEmpty(result.getReason())) {
                            throw new NetworkErrorException("Server return failed, but no reason.");
                        }
                        throw new IllegalArgumentException(result.getReason());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // throwOrReport rethrows fatal errors and otherwise calls this.onError, which
                    // forwards to the downstream subscriber; exceptions thrown by the downstream
                    // onNext are caught here too.
                    Exceptions.throwOrReport(e, this);
                }
            }
        };
    }
}
