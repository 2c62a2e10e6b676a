package com.drarorel.dossier.http;

/**
 * The answer envelope of the account services (face verification): success flag, status code,
 * failure reason and the data; the same shape as the common service's HttpResult.
 */
public class HttpResult<T> {

    private boolean succeed;
    public int resultStatus;
    private String reason;
    private T data;

    public boolean isSucceed() {
        return succeed;
    }

    public String getReason() {
        return reason;
    }

    public T getData() {
        return data;
    }
}
