package com.drarorel.dossier.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Sets a view's background drawable. */
public class BackgroundUtil {

    public static void setTextViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
