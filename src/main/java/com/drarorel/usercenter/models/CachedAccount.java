package com.drarorel.usercenter.models;

/**
 * An account that logged in on this device, kept for the login screen's drop-down list.
 */
public class CachedAccount {
    private String account;
    private String avatarPath;
    private String password;

    public CachedAccount(String account, String avatarPath, String password) {
        this.account = account;
        this.avatarPath = avatarPath;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
