package com.drarorel.usercenter.models.user;

import com.drarorel.usercenter.models.update.Status;

/**
 * One sign-in account of a user (a mobile number or an e-mail address) and its state.
 */
public class Account {
    public enum Type {
        MOBILE, EMAIL
    }

    private Type type;
    private String account;
    private String mobile;
    private Status status;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
