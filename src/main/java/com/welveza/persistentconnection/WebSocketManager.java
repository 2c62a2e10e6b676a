/*
 * Wraps one WebSocketConnection bound to a fixed URL. connect forwards the connection's open, text
 * message, close and pong-timeout callbacks to an XslWebSocketListener and reports a thrown
 * exception through onFailure. It then hands the connection to the process-wide XslWebSocketClient
 * singleton, which callers use for sending.
 */
package com.welveza.persistentconnection;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;

public class WebSocketManager {

    private static final String TAG = "WebSocketManager";

    private WebSocketConnection mConnection;

    private String url;


    public WebSocketManager(String url) {
        mConnection = new WebSocketConnection();
        this.url = url;
    }

    public XslWebSocketClient connect(final XslWebSocketListener xslWebSocketListener) {
        try {
            mConnection.connect(url, new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    xslWebSocketListener.onOpen();
                }
                @Override
                public void onTextMessage(String payload) {
                    xslWebSocketListener.onMessage(payload);
                }

                @Override
                public void onClose(int code, String reason) {
                    xslWebSocketListener.onClose(code, reason);
                }

                @Override
                public void onReceivedPongTimeout() {
                    xslWebSocketListener.onReceivedPongTimeout();
                }

            });
        } catch (Exception exception) {
            xslWebSocketListener.onFailure(exception);
        }
        // Because the client is a singleton, a later connect from another manager replaces the
        // connection that every caller sends on.
        XslWebSocketClient xslWebSocketClient = XslWebSocketClient.getXslWebSocketClient();
        xslWebSocketClient.setWebSocketConnection(mConnection);
        return xslWebSocketClient;
    }


    public void setEnableHead(boolean headEnable) {
        if (mConnection != null) {
            mConnection.setEnableHead(headEnable);
        }
    }

    //设置心跳(ping)的发送间隔
    public void setPingTimeInterva(long time) {
        if (mConnection != null) {
            mConnection.setPingTimeInterva(time);
        }
    }
}
