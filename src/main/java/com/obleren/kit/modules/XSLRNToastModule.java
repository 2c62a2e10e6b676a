/*
 * Native module that shows toasts and a loading dialog for JavaScript. Each method hands its work
 * to the React UI queue thread, because bridge calls arrive on another thread and these views must
 * be touched from the UI thread.
 */
package com.obleren.kit.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obleren.base.views.ProgressDialogWrapper;
import com.obleren.kit.utils.ToastWrapper;

public class XSLRNToastModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XSLRNToastPlugin";

    private ReactApplicationContext reactContext;


    public XSLRNToastModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }


    /**
     * reactMethod
     * 弹出一个 toast 提示文本
     *
     * @param message
     */
    @ReactMethod
    public void showTipText(final String message) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if (reactContext == null) {
                    return;
                }
                // The application context is enough for a toast, unlike the loading dialog below,
                // which needs an activity.
                ToastWrapper.showText(reactContext, message);
            }
        });
    }

    /**
     * reactMethod
     * 显示等待动画
     * @param message
     */
    @ReactMethod
    public void showLoadingText(final String message) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {

                // The activity is read when the task runs, not when the call arrives, and if none
                // is current by then no dialog is shown.
                if (getCurrentActivity() == null) {
                    return;
                }

                ProgressDialogWrapper.showLoading(getCurrentActivity(), message);
            }
        });
    }


    /**
     * reactMethod
     * 隐藏等待动画
     * @param animated 是否执行动画, 当前实现忽略该参数
     */
    @ReactMethod
    public void hideLoadingAnimation(final Boolean animated) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from dismissing is caught and dropped, so it never propagates on
                // the UI queue thread.
                try {
                    ProgressDialogWrapper.dismissLoading();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }
}
