/*
 * A lazily created singleton that reports a failed native call back to JavaScript as an
 * unsuccessful callback carrying a JSON object with code and message fields, and logs the failure.
 */
package com.welveza.xslwebview.exception;

import android.util.Log;

import com.google.gson.JsonObject;
import com.welveza.xslwebview.XSLWebViewInterface;

public class ExceptionHandler {

    private static final String TAG = "XSLWebView";

    private ExceptionHandler() {

    }

    public static ExceptionHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * For example, error 530 with message "bad" sends {"code":530,"message":"bad"} with success
     * false to the given callback ID.
     */
    public void invokeErrorCallBack(XSLWebViewInterface engine, String callbackId, int error, String message) {
        JsonObject object = new JsonObject();
        object.addProperty("code", error);
        object.addProperty("message", message);
        engine.invokeJsCallback(callbackId, false, object.toString());
        Log.d(TAG, "JS call native failed" +
                ", callback ID: " + callbackId +
                ", error code: " + error +
                ", message: " + message);
    }

    private static class InstanceHolder {
        public static ExceptionHandler instance = new ExceptionHandler();
    }
}
