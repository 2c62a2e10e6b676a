/*
 * STAND-IN for de.tavendo.autobahn.WebSocketConnectionHandler (the autobahn WebSocket client is not
 * served by a registry). Own code written from its callers: the callbacks that
 * com.welveza.persistentconnection.WebSocketManager overrides; each does nothing by default.
 */
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }

    /** The server did not answer a heartbeat ping in time; the connection is dropped. */
    public void onReceivedPongTimeout() {
    }
}
