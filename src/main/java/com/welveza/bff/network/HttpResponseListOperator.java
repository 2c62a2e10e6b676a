/*
 * Unwraps HttpResult envelopes in an RxJava 1 chain: each result is checked, and only its data is
 * passed downstream, while completion and errors pass straight through. A null result or a failed
 * one becomes an exception routed to onError instead.
 */
package com.welveza.bff.network;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

/**
 * {@link Observable.Operator} applied to the response {@link HttpResult} object
 * to return its data object.
 *
 *
 * @param <T> the data instance expected to get from service response.
 */
public class HttpResponseListOperator<T> implements Observable.Operator<T, HttpResult<T>> {

    @Override
    public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {

        // Passing the downstream subscriber to the constructor shares its subscription, so
        // unsubscribing downstream also stops this wrapper.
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
            public void onNext(HttpResult<T> response) {
                try {
                    if(response == null) {
                        throw new NetworkErrorException("Server return null.");
                    } else if(!response.isSucceed() && 200 != response.getResultStatus()) {
                        if (StringUtil.isNotBlank(response.getReason())){
                            throw new XslRequestFailedWithReasonException(response.getReason());
                        } else {
                            throw new XslRequestFailedException("加载失败");
                        }

                    }

                    subscriber.onNext(response.getData());
                } catch (Throwable e) {
                    e.printStackTrace();
                    // throwOrReport rethrows fatal errors and otherwise calls this subscriber's
                    // onError, which forwards e downstream.
                    Exceptions.throwOrReport(e, this);
                }
            }
        };
    }

    public static class XslRequestFailedException extends Exception {

        public XslRequestFailedException(String detailMessage) {
            super(detailMessage);
        }
    }
    public static class XslRequestFailedWithReasonException extends Exception {

        public XslRequestFailedWithReasonException(String detailMessage) {
            super(detailMessage);
        }
    }
}
