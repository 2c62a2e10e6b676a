package com.drarorel.dossier.followup.domain;

/**
 * One wallet bill: who it concerns (name, avatar), the amount in yuan, the time in epoch
 * milliseconds as text, the type (0 withdrawal, 1 extra registration fee) and the processing state
 * (0 pending, 1 succeeded, 2 failed).
 */
public class IncomeListItem {
    private String id;
    private String avatar;
    private String name;
    private String costs;
    private String createTime;
    private int paymentType;
    private int processStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCosts() {
        return costs;
    }

    public void setCosts(String costs) {
        this.costs = costs;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(int processStatus) {
        this.processStatus = processStatus;
    }
}
