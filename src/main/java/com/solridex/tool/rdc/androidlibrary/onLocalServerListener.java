/*
 * Declares the callbacks that a server-side component gets from its listener: start and stop
 * events, object-to-String conversion and back, log and system text, errors, and each received
 * request.
 */
package com.solridex.tool.rdc.androidlibrary;

import com.solridex.httpserver.HttpRequest;

public interface onLocalServerListener {

    void onServerStared(String log, int line, String tag);

    void onServerStop();

    /**
     * Returns a String for any object; the next method does the reverse, typed by the Class it is
     * given.
     */
    String onObjectToJson(Object data);

    <T> T onJsonStringToObject(String resultString, Class<T> classOfT);

    void onResponse(String logString);

    void onError(String info, Throwable e);

    void onSystemMsg(String info);

    void onGetRequest(String requestString, HttpRequest httpRequest);
}
