/*
 * Implements every callback of both listener interfaces with an empty body or a null return, so a
 * subclass can override only the events it needs.
 */
package com.solridex.tool.rdc.androidlibrary;

import com.solridex.httpserver.HttpRequest;

public class onSimpleServerListener implements onRemoteServerListener {
    @Override
    public void onServerStared(String log, int line, String tag) {

    }
    @Override
    public void onServerStop() {

    }
    /**
     * Returns null until overridden, so a subclass that needs object-to-String conversion must
     * supply its own.
     */
    @Override
    public String onObjectToJson(Object data) {
        return null;
    }
    /**
     * Returns null for any string and class.
     */
    @Override
    public <T> T onJsonStringToObject(String resultString, Class<T> classOfT) {
        return null;
    }
    @Override
    public void onResponse(String logString) {

    }
    /**
     * Unlike the other callbacks, both onError overloads print the stack trace, and a null
     * Throwable throws NullPointerException here.
     */
    @Override
    public void onError(String info, Throwable e) {
        e.printStackTrace();
    }
    @Override
    public void onSystemMsg(String info) {

    }
    @Override
    public void onGetRequest(String requestString, HttpRequest httpRequest) {

    }


    @Override
    public void onAuthRemoteServer(RemoteInfo info) {

    }

    @Override
    public void onConnectRemoteServer(RemoteInfo info) {

    }

    @Override
    public void onReconnectRemoteServer(RemoteInfo info) {

    }

    @Override
    public void onRemoteServerStop() {

    }

    @Override
    public void onError(RemoteInfo remoteInfo, Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onOffline(RemoteInfo remoteInfo) {

    }
}
