/*
 * RxJava operator that unwraps HttpResult envelopes. A successful result emits its data
 * downstream, even when that data is null. A null result or an unsuccessful one becomes an error
 * instead. Completion and upstream errors pass through unchanged.
 */
package com.pribelio.notification.service;

import android.accounts.NetworkErrorException;

import com.pribelio.notification.bean.HttpResult;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class HttpResponseListOperator<T> implements Observable.Operator<T, HttpResult<T>> {

    /**
     * Raised when the server answers with a result that is not a success; its message ends with
     * the result status.
     */
    public static class XslRequestFailedException extends Exception {
        public XslRequestFailedException(String message) {
            super(message);
        }
    }

    public static class XslRequestFailedWithReasonException extends Exception {
        public XslRequestFailedWithReasonException(String message) {
            super(message);
        }
    }

    public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {
        // Passing the downstream subscriber to the constructor shares its subscription, so
        // unsubscribing downstream also stops upstream.
        return new Subscriber<HttpResult<T>>(subscriber) {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(HttpResult<T> httpResult) {
                try {
                    if (httpResult == null) {
                        throw new NetworkErrorException("Server return null.");
                    }
                    if (!httpResult.isSucceed()) {
                        throw new XslRequestFailedException("服务出错：" + httpResult.getResultStatus());
                    }
                    subscriber.onNext(httpResult.getData());
                } catch (Throwable e) {
                    e.printStackTrace();
                    // throwOrReport rethrows fatal errors and sends all others to this
                    // subscriber's onError, which forwards them downstream.
                    Exceptions.throwOrReport(e, this);
                }
            }
        };
    }
}
