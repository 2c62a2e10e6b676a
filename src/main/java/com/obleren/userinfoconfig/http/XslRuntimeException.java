/*
 * An unchecked exception type offering the four standard constructor forms, each passing its
 * message and cause straight to RuntimeException.
 */
package com.obleren.userinfoconfig.http;

public class XslRuntimeException extends RuntimeException {
    public XslRuntimeException() {
        super();
    }

    public XslRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public XslRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public XslRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
