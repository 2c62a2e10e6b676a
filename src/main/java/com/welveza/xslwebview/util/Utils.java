package com.welveza.xslwebview.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Small helpers of the web view's title bar.
 */
public class Utils {

    public static boolean isNotNull(String value) {
        return !TextUtils.isEmpty(value) && !"null".equals(value);
    }

    /**
     * Shows the image at imageTag (a drawable name of the app, or an image URL) width x height on
     * the text view, on its right side when right is set, else on its left.
     */
    public static void setPicture(Context context, int width, int height, String imageTag, final boolean right, final TextView textView) {
        int resId = context.getResources().getIdentifier(imageTag, "drawable", context.getPackageName());
        if (resId != 0) {
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, width, height);
            show(textView, drawable, right);
            return;
        }
        Glide.with(context).load(imageTag).into(new SimpleTarget<Drawable>(width, height) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                resource.setBounds(0, 0, width, height);
                show(textView, resource, right);
            }
        });
    }

    private static void show(TextView textView, Drawable drawable, boolean right) {
        textView.setCompoundDrawables(right ? null : drawable, null, right ? drawable : null, null);
    }
}
