/*
 * Forwards WebView analytics events to one listener held in a static field, which
 * setXslWebViewTrackerListener must set before any track call. Each track method builds a
 * parameter map, names the event, and hands both to the listener's trackEvent. When no listener is
 * set, it prints a stack trace and drops the event instead of throwing.
 */
package com.welveza.xslwebview.tracker;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class XSLWebViewTracker {
    /**
     * Shared by every track method; each call to the setter replaces the previous listener.
     */
    private static XSLWebViewTrackerListener xslWebViewTrackerListener ;
    public static void setXslWebViewTrackerListener(XSLWebViewTrackerListener listener) {
        xslWebViewTrackerListener = listener;
    }
    public static void trackPageLoaded(Context context, String requestURL, long loadingTime) {
        if (xslWebViewTrackerListener == null){
            new Throwable("not found xslWebViewTrackerListener,example ： setXslWebViewTrackerListener（）").printStackTrace();
            return;
        }
        Map<String ,String> params = new HashMap<>();
        params.put("requestURL" ,requestURL);
        // The time goes in as text, so a value of 350 reaches the listener as the string "350".
        params.put("loadingTime" , String.valueOf(loadingTime));
        xslWebViewTrackerListener.trackEvent("XSLWebView_LoadingTime" ,params);
    }
    public static void trackMethodCalled(Context context, String moduleName, String functionName, String params) {
        if (xslWebViewTrackerListener == null){
            new Throwable("not found xslWebViewTrackerListener,example ： setXslWebViewTrackerListener（）").printStackTrace();
            return;
        }
        Map<String ,String> parms= new HashMap<>();
        parms.put("moduleName" ,moduleName);
        parms.put("functionName" ,functionName);
        parms.put("params" ,params);
        xslWebViewTrackerListener.trackEvent("XSLWebView_CallAPI" , parms);
    }
    public static void trackPageError(Context context, String requestURL, int errorCode, String errorMessage) {
        if (xslWebViewTrackerListener == null){
            new Throwable("not found xslWebViewTrackerListener,example ： setXslWebViewTrackerListener（）").printStackTrace();
            return;        }
        // Object-valued so the error code stays a boxed Integer; the listener's Map<String, ?>
        // parameter accepts both map kinds.
        Map<String ,Object> parms = new HashMap<>();
        parms.put("requestURL" ,requestURL);
        parms.put("errorCode" , errorCode);
        parms.put("errorMessage" ,errorMessage);
        xslWebViewTrackerListener.trackEvent("XSLWebView_RequestError", parms);
    }
}
