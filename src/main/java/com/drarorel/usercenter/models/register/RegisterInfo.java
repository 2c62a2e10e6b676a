package com.drarorel.usercenter.models.register;

/**
 * Body of the sign-up call: account (mobile), password, SMS code, invitation code and channel.
 */
public class RegisterInfo {
    private String account;
    private String password;
    private String code;
    private String invitationCode;
    private String channelId;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
