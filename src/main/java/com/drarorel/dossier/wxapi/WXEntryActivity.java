package com.drarorel.dossier.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调入口，由友盟分享 SDK 的 WXCallbackActivity 处理。
 */
public class WXEntryActivity extends WXCallbackActivity {

}
