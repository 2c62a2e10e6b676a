/*
 * Watches the lifecycle of every activity in the app. It keeps XslActivityManager's stack and
 * current activity in step, and counts started activities to tell when the app goes to the
 * background and comes back. The first resume after each return to the foreground sends one
 * app-resume event. The first time MainTabActivity resumes, it starts the one-time upgrade check,
 * which shows an upgrade alert one second after a successful reply. On destroy it clears a static
 * mContext field in the ActivityManager class if that field points at the dying activity.
 */
package com.drarorel.dossier.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.facebook.react.bridge.UiThreadUtil;
import com.solridex.httpclient.httpclient.HttpResponse;
import com.solridex.httpclient.httpclient.onSimpleCallbackListener;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.AppUpgrade;
import com.welveza.ralphlib.module.AppUpgradeResult;
import com.welveza.ralphlib.module.RequestAppUpgrade;
import com.welveza.utils.UpgradeUtils;
import com.welveza.utils.XslActivityManager;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 程序生命周期监听器
 *
 */
public class ApplicationLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts true, so the first resume after launch is tracked. trackAppResume clears it, and
     * onActivityStarted sets it again on a real return from the background.
     */
    private boolean needTrackAppResume = true;

    // 检查升级
    private boolean isCheckUpgrade = false;
    // 是否在后台
    private boolean isBackground  = false;
    // 已启动的Activity数量
    private int activityStartedCount = 0;
    // 最近一次停止的Activity是否因配置变更而停止
    private boolean isChangingConfigActivity = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Paired with pop() in onActivityDestroyed, so the stack holds only activities that have
        // not been destroyed.
        XslActivityManager.getInstance().push(activity);


    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStartedCount += 1;
        // Example: leaving the app stops the last activity, so the count drops to 0. The next
        // start brings the count to 1 and re-arms tracking. On a rotation the old activity stops
        // with isChangingConfigActivity true before the new one starts, so the count is 1 again
        // but tracking is not re-armed.
        if (!needTrackAppResume && activityStartedCount == 1 && !isChangingConfigActivity) {
            // 从后台回到前台
            needTrackAppResume = true;
        }
        if (isBackground) {
            isBackground = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Tracking runs before the current activity is updated.
        trackAppResume(activity);
        //更新当前activity
        XslActivityManager.getInstance().setCurrentActivity(activity);

        // isCheckUpgrade is never reset, so the check runs at most once per callback instance.
        if (activity instanceof MainTabActivity && !isCheckUpgrade) {
            getUpgradeInfo();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStartedCount -= 1;
        // Read by the next onActivityStarted to tell a configuration change from a return from the
        // background.
        isChangingConfigActivity = activity.isChangingConfigurations();
        // Clamping to zero stops unmatched stop calls from driving the count negative.
        if (activityStartedCount <= 0) {
            activityStartedCount = 0;
            isBackground = true;
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // Reflection failures are ignored so that the pop below still runs.
            detachActivityFromActivityManager(activity);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        // 防止内存泄露，从容器中移除Activity
        XslActivityManager.getInstance().pop(activity);
    }

    private void trackAppResume(Activity activity) {
        // If the user has not yet agreed to the terms, the flag stays set, so the event is sent on
        // a later resume once they have agreed.
        if (needTrackAppResume && MySharedPreferences.getIsAgreeUserAgreementAndPrivacyPolicy()) {
            MedChartDataAnalyzerHelper.trackAppResume(activity.getClass().getSimpleName());
            Log.d("lifecycle", "trackAppResume: ");
            needTrackAppResume = false;
        }
    }


    private void detachActivityFromActivityManager(Activity activity)
            throws NoSuchFieldException, IllegalAccessException {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        Class<? extends ActivityManager> amClass = am.getClass();
        Field mContextField = amClass.getDeclaredField("mContext");
        int modifiers = mContextField.getModifiers();
        // 仅处理静态的 mContext 字段
        if ((modifiers | Modifier.STATIC) == modifiers) {
            mContextField.setAccessible(true);
            Object mContext = mContextField.get(null);
            if (mContext == activity) {
                mContextField.set(null, null);
            }
        }
    }

    private void getUpgradeInfo() {
        // Set before the agreement check, so declining the terms also uses up the single check.
        isCheckUpgrade = true;
        if (!MySharedPreferences.getIsAgreeUserAgreementAndPrivacyPolicy()) {
            return;
        }

        RequestAppUpgrade requestAppUpgrade = new RequestAppUpgrade();
        requestAppUpgrade.setAppName(PackageUtil.getAppName(XSLApplicationLike.getInstance()));
        requestAppUpgrade.setPlatform("android");
        requestAppUpgrade
                .setDeviceId(UserCenterUtil.getSecurityId(XslActivityManager.getInstance().getCurrentActivity()));
        requestAppUpgrade.setVersionCode(com.welveza.utils.PackageUtil.getVersionCode());
        requestAppUpgrade.setVersion(com.welveza.utils.PackageUtil.getVersionName());
        try {
            // The body is parsed with fastjson, and only code 200 with non-null data goes on. The
            // Handler is created inside runOnUiThread, so it uses the main looper. After 1000 ms
            // the alert is shown only if MainTabActivity is still current. Any Throwable from the
            // request is swallowed.
            TaskMan.findUpgradeInfo(requestAppUpgrade, new onSimpleCallbackListener() {
                @Override
                public void onSuccess(HttpResponse httpResponse) throws Exception {
                    final AppUpgradeResult result = JSON
                            .parseObject(httpResponse.getBodyStr(), AppUpgradeResult.class);
                    if (result.getCode() == 200) {
                        UiThreadUtil.runOnUiThread(() -> {
                            if (result.getData() != null) {
                                final AppUpgrade data = result.getData();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (XslActivityManager.getInstance().getCurrentActivity()
                                                instanceof MainTabActivity) {
                                            UpgradeUtils.showUpgradeAlert(
                                                    XslActivityManager.getInstance()
                                                            .getCurrentActivity(), data);
                                        }
                                    }
                                }, 1000);
                            }
                        });
                    }
                }
            });
        } catch (Throwable t) {

        }
    }

}
