/*
 * Shows messages through one lazily built Toast that uses the app context and a custom layout, and
 * every showText call reuses it. updateToast builds the toast on first use and saves its default
 * gravity and offsets. On each call it puts back those defaults and the short duration before
 * setting the text, so a gravity or duration passed to one call does not carry over. Calls made on
 * a worker thread return without showing anything. The makeText methods hand off to another toast
 * class and leave the shared one untouched.
 */
package com.drarorel.dossier.medicalrecord.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.welveza.utils.ThreadUtil;

/**
 * 气泡提示窗
 */
public class ToastWrapper {

    private static Toast toast;
    private static int defaultGravity;
    private static int defaultXOffset;
    private static int defaultYOffset;

    /** The toast of the old screens: a resource text, shown when the caller calls show(). */
    public static Toast makeText(Context context, int textResId, int duration) {
        return com.AlvaTor.widgets.ToastWrapper.makeText(context, textResId, duration);
    }

    /** The same with a text. */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return com.AlvaTor.widgets.ToastWrapper.makeText(context, text, duration);
    }

    /**
     * 显示短气泡
     */
    public static void showText(CharSequence text) {
        // On a worker thread the message is dropped, not posted to the main thread.
        if (ThreadUtil.isWorkThread()) {
            return;
        }

        updateToast(text);
        toast.show();
    }

    /** The old screens' form: the context is not needed. */
    public static void showText(Context context, CharSequence text) {
        // The given context is ignored; the application instance is used instead.
        showText(text);
    }

    /**
     * 显示短气泡
     */
    public static void showText(int textResId) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        // The resource is resolved with the application's resources.
        String text = XSLApplicationLike.getInstance().getString(textResId);
        updateToast(text);
        toast.show();
    }

    /**
     * 显示气泡 显示在某个位置
     */
    public static void showText(CharSequence text, int gravity) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        updateToast(text);
        // Gravity applies to this call only; updateToast restores the default for later calls.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * 显示气泡 显示在某个位置并包含显示时间的参数设置
     */
    public static void showText(CharSequence text, int duration, int gravity) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }

        updateToast(text);
        toast.setGravity(gravity, 0, 0);
        // Duration likewise applies to this call only.
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Runs only on the main thread, because every caller checks the thread first.
     */
    private static void updateToast(CharSequence text) {
        if (toast == null) {
            toast = new Toast(XSLApplicationLike.getInstance());
            LayoutInflater inflater = (LayoutInflater) XSLApplicationLike.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.toast_default_layout, null);
            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Defaults are read once, from the fresh toast, before any call changes them.
            defaultGravity = toast.getGravity();
            defaultXOffset = toast.getXOffset();
            defaultYOffset = toast.getYOffset();
        }
        toast.setGravity(defaultGravity, defaultXOffset, defaultYOffset);
        toast.setDuration(Toast.LENGTH_SHORT);

        ((TextView) toast.getView().findViewById(R.id.message)).setText(text);
    }
}
