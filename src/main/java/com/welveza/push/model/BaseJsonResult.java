package com.welveza.push.model;

/**
 * The push service's answer envelope: success flag, failure reason and the data.
 */
public class BaseJsonResult<T> {

    private boolean succeed;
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
