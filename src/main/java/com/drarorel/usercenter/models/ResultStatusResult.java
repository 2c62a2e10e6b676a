package com.drarorel.usercenter.models;

/**
 * The status part of every answer of the user-centre services: whether the call succeeded, its
 * status code and, on failure, the reason.
 */
public class ResultStatusResult {
    private boolean succeed;
    private int resultStatus;
    private String reason;

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
