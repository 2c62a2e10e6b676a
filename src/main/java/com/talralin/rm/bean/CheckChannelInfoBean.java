package com.talralin.rm.bean;

/**
 * Reply of the channel-user check: result code and message.
 */
public class CheckChannelInfoBean {
    private String code;
    private String msg;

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
}
