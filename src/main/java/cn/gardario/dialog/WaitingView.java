/*
 * Builds the waiting dialog: one full-width cancel button in the footer and a centered spinner
 * image that rotates endlessly while shown, with an optional background image behind it.
 * showSpinnerAnimation hides everything, then shows the background and spinner and starts the
 * rotation. hideAll hides the images and stops the rotation. playCenterAnimation shows the center
 * image instead when addCenterImage has created it and otherwise falls back to the spinner.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class WaitingView
        extends DialogView {
    private ImageView centerImage;
    private ImageView backgroundImage;
    private StateButton cancelButton;
    private ImageView spinnerImage;
    private Animation spinAnimation;
    /**
     * Handler() binds to the Looper of the thread that builds the view, so delayed posts run on
     * that thread.
     */
    private Handler handler = new Handler();
    AnimationDrawable spinnerDrawable;

    public WaitingView(Context context) {
        super(context);
        init();
        // Runs before addBody, and both must run before any show or hide call, since those use
        // spinnerImage, spinAnimation and cancelButton.
        addImages();
        addBody();
    }

    private void init() {
    }

    public void addBody() {
        this.cancelButton = new StateButton(context);
        this.cancelButton.setText("取消");
        style.buttonStyle.apply(this.cancelButton);
        this.cancelButton.setStyle(style.barStyle);
        this.cancelButton.setOnClickListener(new WaitingCancelListener(this));
        // Fills the footer, since this is the only footer button.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        footerLayout.addView(this.cancelButton, layoutParams);
    }

    public void addImages() {
        // Only when the theme loaded spinner_bk; otherwise only the spinner is shown.
        if (style.spinnerBkDrawable != null) {
            this.backgroundImage = new ImageView(context);
            this.backgroundImage.setBackgroundDrawable(style.spinnerBkDrawable);
            Rect rect = style.getBounds(style.spinnerBkDrawable.getBitmap());
            // The target height is height times scaleRatio, which init takes from the spinner
            // image, so the background is fitted to the spinner's height: with a target of 100, a
            // 110-high background keeps its size and a 150-high one becomes 100 high.
            style.fitRectToHeight(
                    (int)(style.height 
                    * style.scaleRatio), rect);
            RelativeLayout.LayoutParams layoutParams = 
                    new RelativeLayout.LayoutParams(rect.width(),rect.height());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addView(this.backgroundImage, layoutParams);
        }
        Rect rect = style.getBounds(style.spinnerDrawable.getBitmap());
        style.fitRectToHeight(
                (int)(style.height
             * style.scaleRatio), rect);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        rect.width(),rect.height());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.spinnerImage = new ImageView(context);
        this.spinnerImage.setBackgroundDrawable(style.spinnerDrawable);
        // Added after the background, so the spinner draws on top of it.
        addView(this.spinnerImage, layoutParams);
        // The rotation pivots on the image center.
        this.spinAnimation = new RotateAnimation(0.0F, 360.0F, 
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        // The duration in milliseconds is taken from the theme's spinnerDuration.
        this.spinAnimation.setDuration(style.spinnerDuration);
        // Only hideAll stops it, through clearAnimation.
        this.spinAnimation.setRepeatCount(Animation.INFINITE);
        this.spinAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Until this runs, centerImage is null and playCenterAnimation falls back to the spinner; a
     * null spinnerDrawable leaves the image empty.
     */
    protected void addCenterImage() {
        this.centerImage = new ImageView(context);
        this.centerImage.setImageDrawable(this.spinnerDrawable);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bodyLayout.addView(this.centerImage, layoutParams);
    }

    public void playCenterAnimation() {
        if (this.centerImage != null) {
            hideAll();
            // Resets the cancel button to its normal bar background, whatever look a touch left on
            // it.
            this.cancelButton.setBackgroundDrawable(null);
            this.cancelButton.setStyle(style.barStyle);
            this.centerImage.setVisibility(View.VISIBLE);
            // CenterAnimationRunnable runs on the handler's thread 50 ms later.
            this.handler.postDelayed(new CenterAnimationRunnable(this), 50L);
        } else {
            showSpinnerAnimation();
        }
    }

    public void showSpinnerAnimation() {
        hideAll();
        if (this.backgroundImage != null)
            this.backgroundImage.setVisibility(View.VISIBLE);

        this.cancelButton.setBackgroundDrawable(null);
        this.cancelButton.setStyle(style.barStyle);
        this.spinnerImage.setVisibility(View.VISIBLE);
        this.spinAnimation.start();
        this.spinnerImage.setAnimation(this.spinAnimation);
    }

    public void hideAll() {
        if (this.centerImage != null) {
            this.centerImage.setVisibility(View.INVISIBLE);
        }
        if (this.backgroundImage != null) {
            this.backgroundImage.setVisibility(View.INVISIBLE);
        }
        this.spinnerImage.setVisibility(View.INVISIBLE);
        // Detaching the animation stops the endless rotation; each show method calls hideAll
        // first, so a repeated show starts from a cleared state.
        this.spinnerImage.clearAnimation();
    }
}
