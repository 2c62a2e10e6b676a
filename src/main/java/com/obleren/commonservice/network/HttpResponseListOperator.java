/*
 * RxJava operator that unwraps each HttpResult into its data for the downstream subscriber, and
 * turns a null result or a failed status into an error instead.
 */
package com.obleren.commonservice.network;

import android.accounts.NetworkErrorException;

import com.obleren.base.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class HttpResponseListOperator<T> implements Observable.Operator<T, HttpResult<T>> {

    /**
     * xsl api request failed, with reason
     */
    public static class XslRequestFailedWithReasonException extends Exception {
        public XslRequestFailedWithReasonException(String reason) {
            super(reason);
        }
    }

    public static class XslRequestFailedException extends Exception {
        public XslRequestFailedException(String reason) {
            super(reason);
        }
    }

    @Override
    public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {

        // Passing the downstream subscriber to the constructor shares its subscription, so
        // unsubscribing downstream also stops the upstream request.
        return new Subscriber<HttpResult<T>>(subscriber) {
            @Override public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override public void onNext(HttpResult<T> tHttpResult) {
                try {
                    if (tHttpResult == null) {
                        throw new NetworkErrorException("Server return null.");
                    }

                    // Either flag counts as success, so a result whose isSucceed is false but
                    // whose status is 200 still delivers its data.
                    if (tHttpResult.isSucceed() || 200 == tHttpResult.getResultStatus()) {
                        subscriber.onNext(tHttpResult.getData());
                    } else {
                        // A non-blank server reason becomes the message of the with-reason
                        // exception, and otherwise the other exception carries a fixed message, so
                        // callers can tell the two cases apart by type.
                        if (StringUtil.isNotBlank(tHttpResult.getReason())) {
                            throw new XslRequestFailedWithReasonException(tHttpResult.getReason());
                        } else {
                            throw new XslRequestFailedException("加载失败");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Exceptions.throwOrReport rethrows fatal errors and otherwise routes the
                    // error through this subscriber's onError, which forwards it downstream.
                    Exceptions.throwOrReport(e, this);
                }
            }
        };
    }
}
