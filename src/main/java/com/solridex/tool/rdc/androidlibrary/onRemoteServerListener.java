/*
 * Extends the local callbacks with remote events: auth, connect, reconnect, offline and errors
 * each receive a RemoteInfo, and there is a separate remote stop.
 */
package com.solridex.tool.rdc.androidlibrary;

public interface onRemoteServerListener extends onLocalServerListener {
    void onAuthRemoteServer(RemoteInfo info);

    void onConnectRemoteServer(RemoteInfo info);

    void onReconnectRemoteServer(RemoteInfo info);

    void onRemoteServerStop();

    /**
     * Overloads the inherited onError(String, Throwable), so an implementer must supply both.
     */
    void onError(RemoteInfo remoteInfo, Throwable e);

    void onOffline(RemoteInfo remoteInfo);
}
