package com.obleren.commonservice.network;

/**
 * The media center's answer envelope: success flag, status code, failure reason and the data.
 */
public class HttpResult<T> {

    private boolean succeed;
    private int resultStatus;
    private String reason;
    private T data;

    public boolean isSucceed() {
        return succeed;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public String getReason() {
        return reason;
    }

    public T getData() {
        return data;
    }
}
