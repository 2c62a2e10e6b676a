/*
 * Describes the first step of an event flow: besides the inherited uid and description it carries
 * the user, phone, flow name, app type and name, an optional timeout and an arbitrary parameter
 * object passed on to the client. Both full constructors set step to 1, while the no-arg one
 * leaves every field, step included, null for filling through setters.
 */
package com.welveza.ralphlib.eventflow;

public class FlowStart extends FlowProcess {
    private String desc;//事件流程描述
    private Integer userId;//用户ID
    private String phone;//手机号
    private String flowName;//事件流程名称
    private Integer appType;//APP类型
    private Long timeout;//流程超时时间
    private Object jsonParam;//传递给客户端的参数值
    private String appName;

    public FlowStart(String appUid, String logId, String desc, Integer userId, String phone, String flowName, Integer appType,String appName, Object jsonParam) {
        // Shorter form without a timeout; it delegates with timeout null, so getTimeout returns
        // null rather than a default.
        this(appUid, logId, desc, userId, phone, flowName, appType,appName, null, jsonParam);
    }

    public FlowStart(String appUid, String logId, String desc, Integer userId, String phone, String flowName, Integer appType, String appName,Long timeout, Object jsonParam) {
        // The parent stores appUid as uid and logId as stepdesc and sets step 2, which the
        // setStep(1) below then replaces.
        super(appUid, logId);
        this.desc = desc;
        this.userId = userId;
        this.phone = phone;
        this.flowName = flowName;
        this.appType = appType;
        this.timeout = timeout;
        this.jsonParam = jsonParam;
        this.appName = appName;
        setStep(1);
    }

    public FlowStart() {
    }

    public String getAppName() {
        return appName;
    }

    public FlowStart setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public FlowStart setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public Integer getUserId() {
        return userId;
    }

    public FlowStart setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public FlowStart setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getFlowName() {
        return flowName;
    }

    public FlowStart setFlowName(String flowName) {
        this.flowName = flowName;
        return this;
    }

    public Integer getAppType() {
        return appType;
    }

    public FlowStart setAppType(Integer appType) {
        this.appType = appType;
        return this;
    }

    public Long getTimeout() {
        return timeout;
    }

    public FlowStart setTimeout(Long timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * The parameter object is exposed under the name json, not jsonParam.
     */
    public Object getJson() {
        return jsonParam;
    }

    public FlowStart setJson(Object json) {
        this.jsonParam = json;
        return this;
    }

}
