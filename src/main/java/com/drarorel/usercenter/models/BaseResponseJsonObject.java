package com.drarorel.usercenter.models;

/**
 * An answer of the old user-centre service: {"resultObj":{"result":..,"reason":..},"obj":..}.
 */
public class BaseResponseJsonObject<T>
{
    private ResultObject resultObj;
    private T obj;

    public ResultObject getResultObj() { return resultObj; }
    public T getObj() { return obj; }

    public static class ResultObject
    {
        private boolean result;
        private String reason;

        public boolean getResult() { return result; }
        public String getReason() { return reason; }
    }
}
