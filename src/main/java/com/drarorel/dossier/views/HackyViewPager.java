package com.drarorel.dossier.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image pager of the record screens; the same pager as com.welveza.xslimagelib.HackyViewPager,
 * which keeps a zoomed photo's touch errors from ending the screen.
 */
public class HackyViewPager extends com.welveza.xslimagelib.HackyViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
