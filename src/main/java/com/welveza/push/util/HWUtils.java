/*
 * Fetches the Huawei push token on a background thread and reports it to the shared handler as a
 * successful Huawei registration. connect() starts the fetch. The app id is read from the
 * application's meta-data key "com.huawei.hms.client.appid", and the token is requested with scope
 * "HCM". Only a non-empty token is forwarded. Any failure, including missing meta-data, is logged
 * and swallowed, so in that case no registration result is reported.
 */
package com.welveza.push.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.welveza.push.XSLPushManager;

public class HWUtils {
    private static final String TAG = "HWUtils";

    private Context context  = null;

    public HWUtils(Context context) {
        this.context = context;
    }

    public void connect() {
        getToken();
    }

    /**
     * 获取token
     */
    private void getToken() {
        // 创建一个新线程
        new Thread() {
            @Override
            public void run() {
                // The catch covers a missing package entry and a null meta-data bundle as well as
                // HMS errors; all of them end in the log line below.
                try {
                    // 从应用的meta-data中读取appId
                    String appId = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                            .getString("com.huawei.hms.client.appid");
                    // 输入appId和scope字段值，获取token
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    Log.i(TAG, "get token: " + token);

                    // 判断token是否为空
                    if (!TextUtils.isEmpty(token)) {
                        sendRegTokenToServer(token);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
    }

    private void sendRegTokenToServer(String token) {
        // This runs on the worker thread, so the handler's saving, broadcast and callback all
        // happen off the thread that called connect().
        XSLPushManager.getInstance().getXslPushMessageHandler().onRegisterResult(context, token, 0,
                XSLPushMessageHandler.CHANNEL_HUAWEI);
    }
}
