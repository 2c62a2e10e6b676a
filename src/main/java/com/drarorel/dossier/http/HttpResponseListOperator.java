/*
 * An RxJava operator that turns a stream of HttpResult wrappers into a stream of their data. A
 * wrapper counts as a success when isSucceed is true or its resultStatus equals HTTP 200, and its
 * data is passed downstream. Otherwise the downstream subscriber gets an error carrying the
 * server's reason, or the load-error string when there is no reason. Completion and upstream
 * errors pass through unchanged.
 */
package com.drarorel.dossier.http;

import android.accounts.NetworkErrorException;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.usercenter.utils.StringUtil;

import java.net.HttpURLConnection;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class HttpResponseListOperator<T> implements Observable.Operator<T, HttpResult<T>> {

    @Override
    public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {
        // Passing the child to the Subscriber constructor shares its subscription list, so
        // unsubscribing downstream also stops this parent.
        Subscriber<HttpResult<T>> parent = new Subscriber<HttpResult<T>>(subscriber) {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(HttpResult<T> result) {
                try {
                    if (result == null) {
                        throw new NetworkErrorException("Server return null.");
                    }

                    if (result.isSucceed() || HttpURLConnection.HTTP_OK == result.resultStatus) {
                        T response = result.getData();
                        subscriber.onNext(response);
                    } else {
                        // The two exception types let error handlers tell a server-supplied reason
                        // from the fallback message.
                        if (StringUtil.isNotBlank(result.getReason())) {
                            throw new XslRequestFailedWithReasonException(result.getReason());
                        } else {
                            throw new XslRequestFailedException(XSLApplicationLike
                                    .getInstance()
                                    .getString(R.string.load_error));
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // Fatal errors are rethrown. Any other throwable is delivered through this
                    // subscriber's onError, which forwards it downstream.
                    Exceptions.throwOrReport(throwable, this);
                }
            }
        };
        return parent;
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
