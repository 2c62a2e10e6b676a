package com.drarorel.dossier.http;

/**
 * The reply envelope of the records and follow-up services as Retrofit's converter reads it:
 * the result flag, the payload in obj, and the reasons of a failure. The same fields as
 * followup.domain.HttpJsonResult, as a plain class the converter can create.
 */
public class MedChartHttpJsonResult<T> {

    private T obj;
    private String reason;
    private String rawReason;
    private boolean result;
    private String jsonType;
    private int numRows;
    private String serverTime;
    private String requestUserID;
    private String errorCode;

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRawReason() {
        return rawReason;
    }

    public void setRawReason(String rawReason) {
        this.rawReason = rawReason;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getJsonType() {
        return jsonType;
    }

    public int getNumRows() {
        return numRows;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getRequestUserID() {
        return requestUserID;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
