/*
 * Turns an AdSystemBaseResult that carries no data payload into a Boolean stream. A successful
 * result emits true. A null result, or a failure with an empty reason, emits a
 * NetworkErrorException, and a failure with a reason emits an IllegalArgumentException with that
 * reason.
 */
package com.welveza.ad.operator;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.welveza.ad.model.AdSystemBaseResult;

import rx.Observable;
import rx.Subscriber;

public class AdSystemResponseWithoutDataOperator implements Observable.Operator<Boolean, AdSystemBaseResult> {
    @Override
    public Subscriber<? super AdSystemBaseResult> call(final Subscriber<? super Boolean> subscriber) {
        return new Subscriber<AdSystemBaseResult>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(AdSystemBaseResult result) {
                try {
                    if (result == null) {
                        throw new NetworkErrorException("Server return null.");
                    }

                    if (result.isSucceed()) {
                        subscriber.onNext(true);
                    } else {
                        if (TextUtils.isEmpty(result.getReason())) {
                            throw new NetworkErrorException("Server return failed, but no reason.");
                        }
                        throw new IllegalArgumentException(result.getReason());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        };
    }
}
