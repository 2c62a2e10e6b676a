/*
 * Picks a push SDK for the device, registers with it and reports the saved push channel to the
 * backend. init stores the Application context and user identifiers on the singleton, and must
 * come before the other instance calls. registerToPushProvider uses MiPushClient on MIUI, HWUtils
 * on EMUI and XGPushManager on every other ROM. bindToWelveza reads the channel and token stored
 * in the push SharedPreferences under PUSH_CHANNEL and PUSH_TOKEN, signs them with the permission
 * flags and posts them through XSLPushHttpClient. unRegister clears those two entries and
 * unregisters from both the XG and Mi SDKs.
 */
package com.welveza.push;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushProvider;
import com.tencent.android.tpush.XGVipPushKAProvider;
import com.tencent.android.tpush.service.XGVipPushService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.welveza.push.model.BaseJsonResult;
import com.welveza.push.model.PushMessage;
import com.welveza.push.network.XSLPushHttpClient;
import com.welveza.push.util.DefaultErrorHandler;
import com.welveza.push.util.HWUtils;
import com.welveza.push.util.Logger;
import com.welveza.push.util.ManufacturerUtils;
import com.welveza.push.util.Utils;
import com.welveza.push.util.XSLPushMessageHandler;
import com.obleren.base.utils.PropertyUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton obtained through getInstance(). init must run first: registerCallBack,
 * unRegisterCallBack, registerToPushProvider and bindToWelveza throw IllegalStateException
 * until applicationContext is set.
 */
public class XSLPushManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile XSLPushManager managerInstance;
    private Context applicationContext;
    /**
     * Starts with a null callback, so getXslPushMessageHandler returns a handler object even
     * before registerCallBack runs.
     */
    private XSLPushMessageHandler xslPushMessageHandler = new XSLPushMessageHandler(null);
    private XSLPushTrackEventListener xslPushTrackEventListener;
    public static final String TAG = XSLPushManager.class.getSimpleName();
    public static final String INTENT_PASS_THROUGH = "com.welveza.push.action.PASS_THROUGH";
    public static final String ACTION_PUSH_MESSAGE_RECEIVED = "com.welveza.push.action.RECEIVE";
    public static final String ACTION_REGISTER_DONE = "com.welveza.push.action.REGISTER_DONE";
    public static final String INTENT_UPDATE_LIST = "com.welveza.push.action.NEW_PUSH_MESSAGE";

    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_PASS_THROUGH_BODY = "pass_through_body";
    public static final String KEY_PASS_THROUGH_TITLE = "pass_through_title";
    public static final String KEY_PASS_THROUGH_DESCRIPTION = "pass_through_description";

    /**
     * Names of manifest meta-data entries passed to Utils.getMetadataByKey to get the app id and
     * key for MiPushClient.registerPush.
     */
    public static final String MI_PUSH_APP_ID = "MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_KEY = "MI_PUSH_APP_KEY";

    /**
     * Keys in the push SharedPreferences; assembleParams reads PUSH_CHANNEL and PUSH_TOKEN, and
     * reset removes them.
     */
    public static final String PUSH_CHANNEL = "push_channel";
    public static final String PUSH_PERMISSION = "enable_status";
    public static final String PUSH_TOKEN = "push_token";

    /**
     * Joined to PropertyUtils.getPushUrl() only as input to the request signature; it is the same
     * path as PushService.bindToWelveZa.
     */
    private static final String URL_BIND = "/push_service/device/bind";

    private String userToken;
    private String userId;

    /**
     * Calling it again replaces the context and user fields. It returns this, so calls can chain,
     * as in getInstance().init(app, id, token).registerToPushProvider().
     */
    public synchronized XSLPushManager init(Application applicationContext, String userId, String userToken) {
        this.applicationContext = applicationContext;
        this.userToken = userToken;
        this.userId = userId;
        return this;
    }

    /**
     * Does nothing unless the ROM is MIUI or EMUI. There it disables the three XG provider and
     * service components so the system will not start them, and DONT_KILL_APP keeps the process
     * running while the state changes.
     */
    public static void initTPNS(Context context) {
        if (Utils.isRomMIUI() || ManufacturerUtils.isEMUI()) {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, XGVipPushKAProvider.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, XGPushProvider.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, XGVipPushService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    public XSLPushTrackEventListener getXslPushTrackEventListener() {
        return xslPushTrackEventListener;
    }

    /**
     * Reads the listener from the singleton rather than from this. If no listener is set, the
     * event is logged as an error and dropped.
     */
    public void trackEvent(String eventLabel, String eventAction, JSONObject value) {
        if (getInstance().getXslPushTrackEventListener() == null) {
            Logger.logE("Error,not found XSLPushTrackEventListener,example ：XSLPushManager.getInstance().setXslPushTrackEventListener() ");
            return;
        }
        getInstance().getXslPushTrackEventListener().onTrackEvent(eventLabel, eventAction, value);
    }

    //跳转到应用详情设置页面
    public static void intentDetailsSettingActivity(Context context) {
        // Opens the system app-details screen for this package. FLAG_ACTIVITY_NEW_TASK is needed
        // when context is not an Activity, such as an Application context.
        Intent intent = new Intent();

        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setData(Uri.fromParts("package", context.getPackageName(), null));

        context.startActivity(intent);
    }

    /**
     * Reflects the user's system-level notification switch for this app.
     */
    public static boolean hasNotificationPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void setXslPushTrackEventListener(XSLPushTrackEventListener xslPushTrackEventListener) {
        this.xslPushTrackEventListener = xslPushTrackEventListener;
    }

    /**
     * Builds a new handler each time instead of updating the old one, so holders of the previous
     * handler keep the previous callback.
     */
    public void registerCallBack(XSLPushManagerCallback callback) {
        throwIfNotInit();
        xslPushMessageHandler = new XSLPushMessageHandler(callback);
    }

    /**
     * Whatever callback is passed, the result is a fresh handler with a null callback.
     */
    public void unRegisterCallBack(XSLPushManagerCallback callback) {
        throwIfNotInit();
        xslPushMessageHandler = new XSLPushMessageHandler(null);
    }

    private void throwIfNotInit() {
        if (applicationContext == null) {
            throw new IllegalStateException("Please call init before other methods.");
        }
    }

    public static XSLPushManager getInstance() {
        if (managerInstance == null) {
            synchronized (XSLPushManager.class) {
                if (managerInstance == null) {
                    managerInstance = new XSLPushManager();
                }
            }
        }
        return managerInstance;
    }

    public XSLPushMessageHandler getXslPushMessageHandler() {
        return xslPushMessageHandler;
    }

    /**
     * MIUI is checked before EMUI, so a device that matches both registers with MiPushClient. On
     * MIUI, nothing is registered when Utils.shouldInit returns false.
     */
    public void registerToPushProvider() {
        throwIfNotInit();
        if (Utils.isRomMIUI()) {
            Logger.logMessage(applicationContext, "registering to service provider: XiaoMi");
            if (!Utils.shouldInit(applicationContext)) {
                return;
            }
            MiPushClient.registerPush(applicationContext, Utils.getMetadataByKey(applicationContext, MI_PUSH_APP_ID),
                    Utils.getMetadataByKey(applicationContext, MI_PUSH_APP_KEY));
        } else if (ManufacturerUtils.isEMUI()) {
            Logger.logMessage(applicationContext, "registering to service provider: HuaWei");
            new HWUtils(applicationContext).connect();
        } else {
            Logger.logMessage(applicationContext, "registering to service provider: XinGe");
            //register xinge push
            XGPushConfig.enableOtherPush(applicationContext, false);
            XGPushManager.registerPush(applicationContext);
            XGPushConfig.getToken(applicationContext);
        }

    }

    /**
     * Run this after the channel and token have been saved, or assembleParams sends empty strings
     * for both. The request runs on the io scheduler and its result is delivered on the main
     * thread. Success and failure are only logged, with no retry.
     */
    public void bindToWelveza() {
        throwIfNotInit();
        HashMap<String, String> map = assembleParams(applicationContext);
        XSLPushHttpClient.getPushService(applicationContext)
                .bindToWelveZa(map.get("sign"), map.get("token"), map.get("channelType"), map.get("permission"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseJsonResult>() {
                    @Override
                    public void call(BaseJsonResult baseJsonResult) {
                        if (baseJsonResult.isSucceed()) {
                            Logger.logMessage(applicationContext, "Bind to WelveZa success.");
                        } else {
                            Logger.logMessage(applicationContext, "Bind to WelveZa failed.");
                        }
                    }
                }, new DefaultErrorHandler(applicationContext, "Bind to WelveZa failed."));
    }

    /**
     * The saved channel and token are cleared first, and then both SDKs are unregistered whichever
     * one was used to register.
     */
    public void unRegister() {
        reset();
        XGPushManager.unregisterPush(applicationContext);
        MiPushClient.unregisterPush(applicationContext);
    }

    public String getUserToken() {
        return userToken;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns null when the activity, its intent or the intent's extras are missing. On MIUI the
     * message comes from the serializable "key_message" extra; elsewhere it comes from
     * XGPushManager.onActivityStarted, with its content taken from the intent's XG custom content.
     */
    PushMessage retrievePushMessage(Activity activity) {
        if (activity == null) {
            return null;
        }

        Intent intent = activity.getIntent();

        if (intent == null) {
            return null;
        }

        Bundle extra = intent.getExtras();

        if (extra == null) {
            return null;
        }

        logExtra(extra);

        if (Utils.isRomMIUI()) {
            MiPushMessage miPushMessage = (MiPushMessage) intent.getSerializableExtra("key_message");
            return PushMessage.parseFromMiPushMessage(miPushMessage);
        } else {
            XGPushClickedResult clickedResult = XGPushManager.onActivityStarted(activity);
            PushMessage message = PushMessage.parseFromXGPushMessage(clickedResult);
            message.setContent(XGPushManager.getCustomContentFromIntent(activity, intent));
            return message;
        }
    }

    /**
     * Removes only the channel and token; apply() writes the change asynchronously.
     */
    private void reset() {
        SharedPreferences sp = Utils.pushSettings(applicationContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(XSLPushManager.PUSH_CHANNEL);
        editor.remove(XSLPushManager.PUSH_TOKEN);
        editor.apply();
    }

    /**
     * Builds one log line such as "key = a,value = 1;key = b,value = 2;" from every extra.
     */
    private void logExtra(Bundle extra) {
        String logExtra = "";
        Iterator iterator = extra.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            logExtra += "key = " + key;
            logExtra += ",value = " + extra.get(key) + ";";
        }
        Logger.logMessage(applicationContext, "Register push message extra: " + logExtra);
    }

    /**
     * A missing channel or token reads as an empty string. The map holds channelType, token and
     * permission, and sign is added last.
     */
    private HashMap<String, String> assembleParams(Context context) {
        HashMap<String, String> map = new HashMap<>();
        String channelType = Utils.pushSettings(context).getString(XSLPushManager.PUSH_CHANNEL, "");
        String pushToken = Utils.pushSettings(context).getString(XSLPushManager.PUSH_TOKEN, "");

        Boolean systemPermission = Utils.getSystemPushPermission(context);
        Boolean appPermission = Utils.getAppPushPermission(context);

        map.put("channelType", channelType);
        map.put("token", pushToken);
        // Two characters: the system flag, then the app flag. For example, system enabled and app
        // disabled gives "10".
        map.put("permission", (systemPermission ? "1" : "0") + (appPermission ? "1" : "0"));
        Logger.logMessage(context, "channelType" + channelType + "pushToken" + pushToken);
        // The signature is computed over the three fields before "sign" is added, so sign is not
        // part of its own input, and it uses the full bind URL.
        String signature = Utils.getSignature(map, PropertyUtils.getPushUrl() + URL_BIND);
        map.put("sign", signature);
        Logger.logMessage(context, "signature: " + signature);

        return map;
    }
}
