/*
 * An RxJava error action that logs a fixed message through Logger and prints the throwable's stack
 * trace. The throwable's own text does not appear in the logged message, and a null context
 * suppresses the log line but not the stack trace.
 */
package com.welveza.push.util;

import android.content.Context;

import rx.functions.Action1;

/**
 * default error handler for common subscribe event
 **/
public class DefaultErrorHandler implements Action1<Throwable>  {

    private Context context;
    private String message;

    public DefaultErrorHandler(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void call(Throwable throwable) {
        Logger.logMessage(context, message);
        throwable.printStackTrace();
    }
}
