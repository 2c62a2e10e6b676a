package com.drarorel.usercenter.models.update;

import com.drarorel.usercenter.models.captcha.CaptchaType;
import com.drarorel.usercenter.models.user.Account;

/**
 * Body of the password calls: a change (new and old password) or a reset (account, its type,
 * new password and the code of the given captcha type).
 */
public class PasswordInfo {
    private String password;
    private String oldPassword;
    private String account;
    private Account.Type type;
    private String code;
    private String captchaType;

    public static PasswordInfo assembleChangePasswordInfo(String newPassword, String oldPassword) {
        PasswordInfo info = new PasswordInfo();
        info.password = newPassword;
        info.oldPassword = oldPassword;
        return info;
    }

    public static PasswordInfo assembleResetPasswordInfo(String account, Account.Type type, String password,
                                                         String code, CaptchaType captchaType) {
        PasswordInfo info = new PasswordInfo();
        info.account = account;
        info.type = type;
        info.password = password;
        info.code = code;
        info.captchaType = captchaType == null ? null : captchaType.toString();
        return info;
    }
}
