package com.drarorel.usercenter.models;

/**
 * An answer of the user-centre services: the status fields and the payload in data.
 */
public class NewBaseJsonResult<T> extends ResultStatusResult {
    private boolean result;
    private T data;

    public boolean isResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
