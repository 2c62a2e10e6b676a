package com.drarorel.dossier.followup;

/**
 * A follow-up request that got no answer from the service (no connection, or an error status).
 */
public class HttpSendException extends Exception {
    public HttpSendException(String message) {
        super(message);
    }
}
