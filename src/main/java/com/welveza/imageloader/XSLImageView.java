/*
 * ImageView subclass with no added behavior; each constructor forwards to the matching ImageView
 * constructor, so it works from code or layout XML.
 */
package com.welveza.imageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XSLImageView extends ImageView {
    public XSLImageView(Context context) {
        super(context);
    }

    public XSLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XSLImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
