package com.talralin.rm.bean;

/**
 * Reply of the server-time request: result code, message and the server's time.
 */
public class ServerInfoBean {
    private String code;
    private String msg;
    private String serverTime;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
