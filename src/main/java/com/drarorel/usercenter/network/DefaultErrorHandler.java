/*
 * RxJava error action that first runs an optional callback and prints the stack trace. It then
 * shows a toast with the message for IllegalArgumentException and unwraps an SSL handshake failure
 * to its root cause. Other throwable types are only printed.
 */
package com.drarorel.usercenter.network;

import android.content.Context;
import android.widget.Toast;

import java.security.cert.CertificateNotYetValidException;

import javax.net.ssl.SSLHandshakeException;

import rx.functions.Action1;

public class DefaultErrorHandler implements Action1<Throwable> {

    private Context context;

    /**
     * Null when the handler is built with the one-argument constructor; call checks for this
     * before use.
     */
    private OnErrorAction callBack;

    /**
     * 错误处理回调
     **/
    public interface OnErrorAction {
        void onRequestError();
    }


    public DefaultErrorHandler(Context context) {
        this(context, null);
    }

    public DefaultErrorHandler(Context context, OnErrorAction callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public void call(Throwable throwable) {

        // Exceptions from the callback are caught and printed, so the throwable itself is still
        // logged and handled.
        try {
            if (callBack != null) {
                callBack.onRequestError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        throwable.printStackTrace();
        if (throwable instanceof IllegalArgumentException) {
            Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (throwable instanceof SSLHandshakeException) {
            // Walks the cause chain to its end: for A caused by B caused by C, throwable ends as
            // C.
            Throwable cause = throwable.getCause();
            while (cause != null) {
                throwable = cause;
                cause = cause.getCause();
            }
           if (throwable instanceof CertificateNotYetValidException) {

           }
        }
    }


}
