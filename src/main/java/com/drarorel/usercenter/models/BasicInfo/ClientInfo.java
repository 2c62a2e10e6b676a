package com.drarorel.usercenter.models.BasicInfo;

import android.content.Context;
import android.os.Build;

import com.drarorel.usercenter.utils.DeviceUtil;
import com.obleren.base.utils.PackageUtil;

/**
 * Device details sent when a device binds to the passport service.
 */
public class ClientInfo {
    private String deviceId;
    private String platform;
    private String osVersion;
    private String model;
    private String brand;
    private String appName;
    private String appVersion;

    public static ClientInfo createInstance(Context context) {
        ClientInfo info = new ClientInfo();
        info.deviceId = DeviceUtil.getDeviceUniqueInfo(context);
        info.platform = "android";
        info.osVersion = Build.VERSION.RELEASE;
        info.model = Build.MODEL;
        info.brand = Build.BRAND;
        info.appName = PackageUtil.getAppName(context);
        info.appVersion = PackageUtil.getAppVersion(context);
        return info;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
