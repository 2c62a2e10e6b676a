/*
 * Server error codes for session problems, kept as Strings, so a response code must be compared
 * with equals rather than ==.
 */
package com.drarorel.usercenter.network;

import com.welveza.zeus.Hack;

public class ServiceErrorCodeConfig {

    //SessionKey失效
    public static final String SESSIONKEY_LOSE_EFFECT = "20001";
    //未登录
    public static final String SESSIONKEY_UNLOGIN = "20002";
    //登录超时
    public static final String SESSIONKEY_OUT_TIME = "20003";

    public ServiceErrorCodeConfig() {
        Class<Hack> c = Hack.class;
    }
}
