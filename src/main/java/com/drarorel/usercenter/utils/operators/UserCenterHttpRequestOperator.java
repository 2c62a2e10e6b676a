/*
 * Unwraps each NewBaseJsonResult from a server call into its data payload for the downstream
 * subscriber, and is applied with Observable.lift. Completion and upstream errors pass through
 * unchanged. A null or failed response becomes an exception, which goes through
 * Exceptions.throwOrReport: fatal errors are rethrown, and the rest reach this subscriber's
 * onError and from there the downstream subscriber. A 402 status gets its own exception type
 * carrying the code, so callers can tell it apart from other failures.
 */
package com.drarorel.usercenter.utils.operators;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

/**
 * 只需要获取数据，不需要使用状态
 * <p/>
 *
 * @param <T>
 */
public class UserCenterHttpRequestOperator<T> implements Observable.Operator<T, NewBaseJsonResult<T>> {

    public static int EXCEPTION_CODE_402 = 402;

    @Override
    public Subscriber<? super NewBaseJsonResult<T>> call(final Subscriber<? super T> subscriber) {
        return new Subscriber<NewBaseJsonResult<T>>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(NewBaseJsonResult<T> newBaseJsonResult) {
                try {
                    if (newBaseJsonResult == null) {
                        throw new NetworkErrorException("Server return null.");
                    }
                    // Any one of the three success signals is enough. For example, a body with
                    // isSucceed() false but resultStatus 200 still delivers getData().
                    if (newBaseJsonResult.isSucceed() || newBaseJsonResult.isResult() || newBaseJsonResult.getResultStatus() == 200) {
                        subscriber.onNext(newBaseJsonResult.getData());
                    } else if (newBaseJsonResult.getResultStatus() == EXCEPTION_CODE_402) {
                        throw new XslUserRequestFailedWithReasonException(newBaseJsonResult.getResultStatus(), newBaseJsonResult.getReason());
                    } else if (!StringUtil.isEmpty(newBaseJsonResult.getReason())) {
                        throw new IllegalArgumentException(newBaseJsonResult.getReason());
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


    /**
     * 扩展，用于处理拥有自定义 状态码的异常
     * 常见的，402 等
     */
    public static class XslUserRequestFailedWithReasonException extends Exception {

        /**
         * Status code from the response, e.g. 402, kept beside the reason that becomes the
         * exception message.
         */
        private int xslCode;

        public XslUserRequestFailedWithReasonException(int xslCode, String msg) {
            super(msg);
            this.xslCode = xslCode;
        }

        public int getXslCode() {
            return xslCode;
        }
    }

}
