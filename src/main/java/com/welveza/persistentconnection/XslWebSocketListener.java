/*
 * Callbacks that WebSocketManager.connect forwards from the connection, plus onFailure when
 * connect throws.
 */
package com.welveza.persistentconnection;

public interface XslWebSocketListener {

  void onOpen();

  void onMessage(String payload);

  void onClose(int code, String reason);

  void onReceivedPongTimeout();

  void onFailure(Exception exception);
}
