package com.drarorel.dossier.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The guides' pointer mark: animateRipple lets it swell and fade once. */
public class RippleView extends View {
    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateRipple() {
        ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.6f, 1f),
                PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.6f, 1f), PropertyValuesHolder.ofFloat(ALPHA, 1f, 0.3f, 1f))
                .setDuration(1000).start();
    }
}
