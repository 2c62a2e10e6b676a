package com.drarorel.usercenter.models.user;

/**
 * One sign-in account of a user (a mobile number or an e-mail address) and its state.
 */
public class Account {
    public enum Type {
        MOBILE, EMAIL
    }

    private Type type;
    private String account;
    private String status;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
