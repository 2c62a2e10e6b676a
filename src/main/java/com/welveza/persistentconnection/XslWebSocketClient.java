/*
 * Process-wide holder of the current WebSocketConnection, created lazily with double-checked
 * locking. WebSocketManager.connect installs the connection, and the send, disconnect and status
 * methods act on it only while it is connected.
 */
package com.welveza.persistentconnection;

import de.tavendo.autobahn.WebSocketConnection;

public class XslWebSocketClient {

    private WebSocketConnection webSocketConnection;
    private static XslWebSocketClient xslWebSocketClient = null;

    public static XslWebSocketClient getXslWebSocketClient() {
        if (xslWebSocketClient == null) {
            synchronized (XslWebSocketClient.class) {
                if (xslWebSocketClient == null) {
                    xslWebSocketClient = new XslWebSocketClient();
                }
            }
        }
        return xslWebSocketClient;
    }

    public WebSocketConnection getWebSocketConnection() {
        return webSocketConnection;
    }

    public void setWebSocketConnection(WebSocketConnection connection) {
        this.webSocketConnection = connection;
    }

    public void sendMessage(String msg) {
        // A message sent before the connection opens or after it closes is dropped, not queued.
        if (webSocketConnection != null && webSocketConnection.isConnected()) {
            webSocketConnection.sendTextMessage(msg);
        }
    }

    public void disconnect() {
        // With no connection set, or one already closed, this does nothing.
        if (webSocketConnection != null && webSocketConnection.isConnected()) {
            webSocketConnection.disconnect();
        }
    }

    public boolean isConnect(){
        if (webSocketConnection != null && webSocketConnection.isConnected()) {
            return true;
        }else {
            return false;
        }
    }
}
