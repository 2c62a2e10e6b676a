package com.drarorel.dossier.util;

/**
 * 配置百度分享所用的常量
 */
public class BaiduSocialShareConfig
{ 
   //百度有密钥
    public static final String mbApiKey = "YOUR_BAIDU_API_KEY";
    //微信AppID
    public static  String appID = "YOUR_WECHAT_APP_ID";
}
