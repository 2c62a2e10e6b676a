/*
 * An RxJava operator that unwraps each HttpResult envelope into its data payload. On success,
 * onNext forwards getData(). Otherwise it turns the response into an exception: a null response, a
 * failure with a non-blank reason, and a failure without one each give a different type.
 * Exceptions.throwOrReport then sends that exception to this subscriber's onError, which forwards
 * it downstream.
 */
package com.obleren.userinfoconfig.http;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class HttpResponseListOperator<T> implements Observable.Operator<T, HttpResult<T>> {

    @Override
    public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {
        // Passing the downstream subscriber to the constructor shares its subscription list, so
        // unsubscribing downstream also unsubscribes this wrapper.
        Subscriber<HttpResult<T>> wrappedSubscriber = new Subscriber<HttpResult<T>>(subscriber) {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(HttpResult<T> value) {
                try {
                    if (value == null) {
                        throw new NetworkErrorException("Server return null.");
                    }

                    if (value.isSucceed()) {
                        subscriber.onNext(value.getData());
                    } else if (StringUtil.isNotBlank(value.getReason())) {
                        // The reason becomes the exception message, which ErrorMessageFactory
                        // shows as is.
                        throw new XslRequestFailedWithReasonException(value.getReason());
                    } else {
                        String errorMsg = "加载出错，请重试";
                        throw new XslRequestFailedException(errorMsg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Fatal errors are rethrown here; every other error goes to this subscriber's
                    // onError and so reaches the downstream subscriber.
                    Exceptions.throwOrReport(e, this);
                }
            }
        };
        return wrappedSubscriber;
    }

    public static class XslRequestFailedWithReasonException extends Exception {
        public XslRequestFailedWithReasonException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static class XslRequestFailedException extends Exception {
        public XslRequestFailedException(String detailMessage) {
            super(detailMessage);
        }
    }
}
