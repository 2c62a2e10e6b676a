/*
 * STAND-IN for de.tavendo.autobahn.WebSocketConnection (the autobahn WebSocket client is not
 * served by a registry). Own code written from its callers in com.welveza.persistentconnection;
 * it hands the work on to okhttp's WebSocket. Callbacks arrive on okhttp's reader thread.
 */
package de.tavendo.autobahn;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketConnection {
    private volatile WebSocket webSocket;
    private volatile boolean connected;
    private boolean enableHead;
    private long pingInterval = 30000;

    /** Opens the connection (ws:// or wss://); the handler hears of the outcome. */
    public void connect(String url, final WebSocketConnectionHandler handler) throws WebSocketException {
        if (url == null || !(url.startsWith("ws://") || url.startsWith("wss://"))) {
            throw new WebSocketException("unsupported WebSocket address: " + url);
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .pingInterval(enableHead ? pingInterval : 0, TimeUnit.MILLISECONDS)
                .build();
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                connected = true;
                handler.onOpen();
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                handler.onTextMessage(text);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                connected = false;
                handler.onClose(code, reason);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                boolean wasConnected = connected;
                connected = false;
                if (t instanceof SocketTimeoutException && wasConnected) {
                    handler.onReceivedPongTimeout();
                } else {
                    handler.onClose(response != null ? response.code() : 1006, String.valueOf(t.getMessage()));
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendTextMessage(String payload) {
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.send(payload);
        }
    }

    public void disconnect() {
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.close(1000, "disconnect");
        }
    }

    /** Sends heartbeat pings (at the interval below) on the next connect. */
    public void setEnableHead(boolean enableHead) {
        this.enableHead = enableHead;
    }

    /** Heartbeat interval in milliseconds, for the next connect. */
    public void setPingTimeInterva(long time) {
        this.pingInterval = time;
    }
}
