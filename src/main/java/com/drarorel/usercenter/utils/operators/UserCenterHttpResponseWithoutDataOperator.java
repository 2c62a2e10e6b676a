/*
 * Maps a server response that carries no payload to one Boolean for the downstream subscriber:
 * true when isSucceed() reports success, otherwise an error. Only isSucceed() counts as success
 * here, so a response with resultStatus 200 but isSucceed() false is treated as a failure.
 */
package com.drarorel.usercenter.utils.operators;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;

public class UserCenterHttpResponseWithoutDataOperator implements Observable.Operator<Boolean, NewBaseJsonResult> {

    @Override
    public Subscriber<? super NewBaseJsonResult> call(final Subscriber<? super Boolean> subscriber) {
        return new Subscriber<NewBaseJsonResult>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(NewBaseJsonResult newBaseJsonResult) {
                try {
                    if (newBaseJsonResult == null) {
                        throw new NetworkErrorException("Server return null.");
                    }
                    if (newBaseJsonResult.isSucceed()) {
                        subscriber.onNext(true);
                    } else if (!StringUtil.isEmpty(newBaseJsonResult.getReason())) {
                        throw new IllegalArgumentException(newBaseJsonResult.getReason());
                    } else {
                        throw new NetworkErrorException("Server return failed, but no reason.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        };
    }
}
