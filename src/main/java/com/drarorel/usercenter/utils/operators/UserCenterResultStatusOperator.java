/*
 * Turns a ResultStatusResult into its integer resultStatus for the downstream subscriber. The
 * status is emitted only when isSucceed() returns false. A response that reports success becomes
 * an error instead: an IllegalArgumentException carrying its reason when one is given, and a
 * NetworkErrorException otherwise. Errors raised while mapping go through
 * Exceptions.throwOrReport, which rethrows fatal errors and sends the rest to this subscriber's
 * onError and on downstream.
 */
package com.drarorel.usercenter.utils.operators;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.models.ResultStatusResult;
import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

/**
 * 用于获取 response 中的 resultStatus
 * <p>
 * 目前只做了验证码发送的兼容处理
 */
public class UserCenterResultStatusOperator implements Observable.Operator<Integer, ResultStatusResult> {

    @Override
    public Subscriber<? super ResultStatusResult> call(final Subscriber<? super Integer> subscriber) {
        return new Subscriber<ResultStatusResult>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(ResultStatusResult resultStatusResult) {
                try {
                    // A null response is reported as a NetworkErrorException rather than being
                    // passed on as null.
                    if (resultStatusResult == null) {
                        throw new NetworkErrorException("Server return null.");
                    }
                    if (!resultStatusResult.isSucceed()) {
                        subscriber.onNext(resultStatusResult.getResultStatus());
                    } else if (!StringUtil.isEmpty(resultStatusResult.getReason())) {
                        throw new IllegalArgumentException(resultStatusResult.getReason());
                    } else {
                        throw new NetworkErrorException("Server return failed, but no reason.");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Exceptions.throwOrReport(e, this);
                }
            }
        };
    }
}
