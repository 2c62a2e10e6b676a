package com.welveza.ad.model;

/**
 * The ad service's answer envelope: success flag, failure reason and the data.
 */
public class AdSystemBaseResult<T> {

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
