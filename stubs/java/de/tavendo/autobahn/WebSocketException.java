/*
 * STAND-IN for de.tavendo.autobahn.WebSocketException (autobahn is not served): thrown by
 * WebSocketConnection.connect for an address it cannot use.
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
