package com.drarorel.dossier.followup.domain;

/**
 * The answer to a withdrawal request: the id of the withdrawal order, whose progress can be shown.
 */
public class WithdrawResult {
    private String recordId;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
