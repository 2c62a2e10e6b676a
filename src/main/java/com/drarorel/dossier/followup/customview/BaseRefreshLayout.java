/*
 * Base class for pull-to-refresh header views. The constructor inflates the layout given by the
 * subclass into this RelativeLayout and then calls onCreate. Subclasses also supply hooks for
 * reaching the trigger point, returning to the start, repeating an animation, and drawing progress
 * from a distance value.
 */
package com.drarorel.dossier.followup.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * @Description: 刷新抽象类
 */
public abstract class BaseRefreshLayout  extends RelativeLayout{
    private LayoutInflater inflater;
    public BaseRefreshLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // Both hooks run inside the superclass constructor, before the subclass's own field
        // initialisers have run.
        initView();
        onCreate();
    }

    private void initView(){
        addView(inflater.inflate(setContentLayout(), this, false));
    }

    protected abstract int setContentLayout();
    protected abstract void onCreate();

    protected abstract void reachTarget();
    protected abstract void returnBegin();
    protected abstract void repeatAnimation();
    protected abstract void progressByVector(int vector);
    protected abstract void progressShowByVector(int vector);

}
