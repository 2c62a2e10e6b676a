/*
 * Maps a throwable to user-facing text. Null gives an empty string. Socket, host, service and
 * NetworkConnectionException failures give a fixed prompt to check the network.
 * XslRequestFailedWithReasonException gives its own message. Anything else gives a generic
 * unknown-error text.
 */
package com.obleren.userinfoconfig.http;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

public class ErrorMessageFactory {

    private ErrorMessageFactory() {
        // private constructor
    }

    public static String create(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        String message = "未知错误！";

        if (throwable instanceof SocketTimeoutException
                || throwable instanceof SocketException
                || throwable instanceof UnknownHostException
                || throwable instanceof UnknownServiceException
                || throwable instanceof NetworkConnectionException
                ) {
            message = "请检查网络连接";
        } else if (throwable instanceof HttpResponseListOperator.XslRequestFailedWithReasonException) {
            message = throwable.getMessage();
        }
        return message;
    }
}
