/*
 * Common envelope for requests sent to the server: client identity and app version fields, a
 * per-action data map, a project tag and a list of Report results, with fluent setters for most
 * fields. Two values are filled in without a setter call: networkType when the object is built and
 * clientUnicode on its first read. There are two string forms for logging, one on a single line
 * and one with CRLF between fields.
 */
package com.welveza.ralphlib.module;

import com.welveza.ralphlib.BaseConfigs;
import com.welveza.ralphlib.TaskMan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseRequest {
    private Integer serverVersion = 1;//server 版本号，default 1
    private String clientUnicode;//客户端唯一标识
    private Integer appType;//任务类型
    private String appVersion;//app版本名称
    private Integer appVersionCode;//app版本号
    private Integer userId;//用户ID
    @Deprecated
    private Integer appDbVersion;//server更新数据库作标识
    private String appName; //包名区分
    /**
     * Evaluated once per new instance through BaseConfigs and TaskMan, so it holds the network
     * type at construction time, not at the time the request is sent.
     */
    private Integer networkType = BaseConfigs.getNetworkType(TaskMan.getApp());//网络类型

    /**
     * Fixed at 1: there is a getter but no setter, so every instance reports status 1.
     */
    private Integer status = 1;

    private Map<String, Object> data;//不同action对应，不同实体

    private String project;//不同项目标识

    private List<Report> reports;//应答结果

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Creates the map lazily on the first add; if setData installed a caller's map, entries go
     * into that same map object. Adding an existing key replaces its value.
     */
    public void addDynamicStructureData(String key, Object value) {
        if (data == null)
            data = new HashMap<>();
        data.put(key, value);
    }

    public BaseRequest setData(Map<String, Object> data) {
        this.data = data;
        return this;
    }

    public String getProject() {
        return project;
    }

    public BaseRequest setProject(String project) {
        this.project = project;
        return this;
    }

    public List<Report> getReports() {
        return reports;
    }

    public BaseRequest setReports(List<Report> reports) {
        this.reports = reports;
        return this;
    }

    public Integer getServerVersion() {
        return serverVersion;
    }

    public BaseRequest setServerVersion(Integer serverVersion) {
        this.serverVersion = serverVersion;
        return this;
    }

    public String getClientUnicode() {
        // Lazy default: a null id, whether never set or set to null, is replaced on read by
        // BaseConfigs.getClientUnicode() and then kept.
        if (clientUnicode == null) {
            clientUnicode = BaseConfigs.getClientUnicode();
        }
        return clientUnicode;
    }

    public BaseRequest setClientUnicode(String clientUnicode) {
        this.clientUnicode = clientUnicode;
        return this;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getAppType() {
        return appType;
    }

    public BaseRequest setAppType(Integer appType) {
        this.appType = appType;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public BaseRequest setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public Integer getAppVersionCode() {
        return appVersionCode;
    }

    public BaseRequest setAppVersionCode(Integer appVersionCode) {
        this.appVersionCode = appVersionCode;
        return this;
    }

    public Integer getUserId() {
        return userId;
    }

    public BaseRequest setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    @Deprecated
    public Integer getAppDbVersion() {
        return appDbVersion;
    }

    @Deprecated
    public BaseRequest setAppDbVersion(Integer appDbVersion) {
        this.appDbVersion = appDbVersion;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Unlike the other setters this one returns void, so it cannot be chained.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public BaseRequest setNetworkType(Integer networkType) {
        this.networkType = networkType;
        return this;
    }

    @Override
    public String toString() {
        // Reads the clientUnicode field directly, so it shows null until getClientUnicode has run;
        // data and project are not printed.
        return "BaseRequest{" +
                "serverVersion=" + serverVersion +
                ", clientUnicode='" + clientUnicode + '\'' +
                ", appType=" + appType +
                ", appVersion='" + appVersion + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", userId=" + userId +
                ", appDbVersion=" + appDbVersion +
                ", appName='" + appName + '\'' +
                ", networkType=" + networkType +
                ", status=" + status +
                ", reports=" + reports +
                '}';
    }

    public String toFormatString() {
        // Same fields as toString, each on its own line, again without data and project.
        return " serverVersion=" + serverVersion +
                "\r\n clientUnicode='" + clientUnicode + '\'' +
                "\r\n appType=" + appType +
                "\r\n appVersion='" + appVersion + '\'' +
                "\r\n appVersionCode=" + appVersionCode +
                "\r\n userId=" + userId +
                "\r\n appDbVersion=" + appDbVersion +
                "\r\n appName='" + appName + '\'' +
                "\r\n networkType=" + networkType +
                "\r\n status=" + status +
                "\r\n reports=" + reports;
    }
}
