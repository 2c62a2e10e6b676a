package com.welveza.xslimagelib.domain;

import android.view.View;

/**
 * One entry of the image viewer's pop-up menu: its text, icon, whether the text is hidden, and
 * what a click does.
 */
public class DynamicMenuItem {
    private final String text;
    private final int image;
    private final boolean hideText;
    private final View.OnClickListener listener;

    public DynamicMenuItem(String text, int image, boolean hideText, View.OnClickListener listener) {
        this.text = text;
        this.image = image;
        this.hideText = hideText;
        this.listener = listener;
    }

    public String getText() {
        return text;
    }

    public int getImage() {
        return image;
    }

    public boolean isHideText() {
        return hideText;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
