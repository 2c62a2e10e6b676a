package com.drarorel.dossier.followup.domain;

/**
 * Result of linking a follow-up patient to a medical record: status code and message.
 */
public class LinkRecordResult {
    private int status;
    private String errMsg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
