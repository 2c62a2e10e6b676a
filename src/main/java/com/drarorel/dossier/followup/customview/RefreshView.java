/*
 * Supplies the header content for BaseRefreshLayout. It inflates refresh_layout and maps the
 * progress values the base class passes in onto an Electrocardiogram view and a shadow image. One
 * looping animator built in onCreate drives the electrocardiogram from 0 to 100, and returnBegin
 * cancels it and resets the drawing.
 */
package com.drarorel.dossier.followup.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.drarorel.dossier.R;

public class RefreshView extends BaseRefreshLayout {
    private Electrocardiogram electrocardiogram;
    ImageView shadow;
    ObjectAnimator electrocardiogramAnimation;

    public RefreshView(Context cx) {
        super(cx);
    }

    @Override
    protected int setContentLayout() {
        return R.layout.refresh_layout;
    }

    @Override
    protected void onCreate() {
        shadow = (ImageView) findViewById(R.id.shadow);
        electrocardiogram = (Electrocardiogram) this.findViewById(R.id.electrocardiogram);
        // ObjectAnimator sets "progress" through the view's setProgress(int) setter; each loop
        // runs 0 to 100 in 800 ms, easing in and out, until cancelled.
        electrocardiogramAnimation = ObjectAnimator.ofInt(electrocardiogram, "progress", 0, 100);
        electrocardiogramAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        electrocardiogramAnimation.setDuration(800);
        electrocardiogramAnimation.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void progressShowByVector(int progress) {
        // progress*0.01 maps a 0..100 value to alpha 0..1, so progress 40 gives 0.4, while the
        // shadow is kept invisible in this phase.
        ViewCompat.setAlpha(electrocardiogram,progress*0.01f);
        ViewCompat.setAlpha(shadow,0f);
    }

    @Override
    protected void progressByVector(int progress) {
        ViewCompat.setAlpha(shadow,progress*0.01f);
        electrocardiogram.setProgress(progress);
    }

    @Override
    protected void repeatAnimation() {
        // Skips the call if onCreate has not built the animator yet.
        if (electrocardiogramAnimation != null) {
            electrocardiogramAnimation.start();
        }

    }

    @Override
    protected void reachTarget() {

    }

    @Override
    protected void returnBegin() {
        if (electrocardiogramAnimation != null) {
            electrocardiogramAnimation.cancel();
            // Clears the drawing so the next cycle starts from zero.
            electrocardiogram.setProgress(0);
        }
    }


}
