package com.obleren.kit.utils;

import android.content.Context;

/**
 * The shared toast of com.AlvaTor.widgets.ToastWrapper, also shown from a string resource.
 */
public class ToastWrapper extends com.AlvaTor.widgets.ToastWrapper {
    public static void showText(Context context, int resId) {
        showText(context, context.getString(resId));
    }
}
