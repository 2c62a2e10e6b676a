/*
 * Holds five token-related strings with inline field notes. No accessors are declared here, so
 * ordinary method calls from outside the class cannot read or set them.
 */
package com.drarorel.dossier.followup.domain;

/**
 * 微信access_token等信息
 * 
 * 
 */
public class WeiXinToken
{
    private String access_token;// 接口调用凭证
    private String expires_in;// access_token接口调用凭证超时时间，单位（秒）
    private String refresh_token;// 用户刷新access_token
    private String openid;// 授权用户唯一标识
    private String scope;// 用户授权的作用域，使用逗号（,）分隔

}
