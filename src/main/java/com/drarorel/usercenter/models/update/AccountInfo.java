/*
 * Mutable data holder for an account update: the account, a replace value, a verification code
 * with its CaptchaType, and a password. It does no checks, so each field starts as null and takes
 * whatever the caller sets.
 */
package com.drarorel.usercenter.models.update;

import com.drarorel.usercenter.models.captcha.CaptchaType;

public class AccountInfo {

    private String account;
    private String replace;
    private String code;
    /**
     * Holds the enum rather than a string; CaptchaType.toString gives the lowercase wire form,
     * such as "sms".
     */
    private CaptchaType captchaType;
    private String password;


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public CaptchaType getCaptchaType() {
        return captchaType;
    }

    public void setCaptchaType(CaptchaType captchaType) {
        this.captchaType = captchaType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
