package com.welveza.medchart.detail.model;

/**
 * 获取病历分享链接的服务端返回：是否成功、失败原因，data 为分享链接
 */
public class HttpGetShareUrlResult {

    private boolean succeed;
    private String reason;
    private String data;

    public boolean isSucceed() {
        return succeed;
    }

    public String getReason() {
        return reason;
    }

    public String getData() {
        return data;
    }
}
