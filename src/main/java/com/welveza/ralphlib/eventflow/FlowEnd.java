/*
 * Marks the last step of an event flow: it fixes step at 3 and turns the two-value outcome enum
 * into the integer status 1 or -1.
 */
package com.welveza.ralphlib.eventflow;

/**
 * 描述：脚本流程结束
 */
public class FlowEnd extends FlowProcess {
    private Integer status;//1:成功。 -1:失败

    public FlowEnd(String appUid, String logId, EventFlowStatus status) {
        super(appUid, logId);
        // SUCCESS gives 1; FAILURE and a null status both give -1.
        this.status = status==EventFlowStatus.SUCCESS ?1:-1 ;
        setStep(3);
    }
    public FlowEnd() {
    }

    public Integer getStatus() {
        return status;
    }

    public FlowEnd setStatus(Integer status) {
        this.status = status;
        return this;
    }

    public enum EventFlowStatus {
        SUCCESS,
        FAILURE
    }
}
