/*
 * Builds a send button that shows a ProgressView spinner and fades its background between blue and
 * gray as a request goes from sending to success or failure. send(), success() and failed() each
 * first cancel whichever of the three shared animators is running, so a new state can cut into an
 * old one at any point. send() disables the button and fades to gray, success() fades back to blue
 * and lets the spinner close into a tick, and failed() re-enables the button, fades to blue and
 * shrinks the spinner away.
 */
package com.drarorel.dossier.followup.customview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * 类描述: 发送请求按钮的自定义控件
 */

public class SendRequestButton extends RelativeLayout {
    /**
     * Has no alpha byte; blendColors rebuilds every frame with Color.rgb, which is fully opaque.
     */
    private static final int mainBlue = 0x2770D3;
    private static final int mainGray = 0x999999;

    private ProgressView progressView;
    private TextView textView;
    private ObjectAnimator disapear;
    ValueAnimator grayAnimation;
    ValueAnimator blueAnimation;

    public SendRequestButton(Context context) {
        super(context);
        init(context);
    }

    public SendRequestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SendRequestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 颜色渐变的方法
     *
     * @param color1 颜色1
     * @param color2 颜色2
     * @param ratio  变化率
     * @return 变化后的颜色
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Weights color1 by ratio and color2 by the rest per channel, truncating to int. Example:
        // red 0x99 and 0x27 at ratio 0.5 give 0x60.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching and then added, so the root's LayoutParams come from this
        // RelativeLayout.
        addView(inflater.inflate(R.layout.send_request_btn_layout, this, false));
        progressView = (ProgressView) findViewById(R.id.progress);
        textView = (TextView) findViewById(R.id.text);
        // Evenly spaced keyframes grow the spinner to 1.2 at 300 ms and shrink it to 0.2 at 600
        // ms, while alpha falls from 1 to 0.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, .2f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, .2f);
        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        disapear = ObjectAnimator.ofPropertyValuesHolder(progressView, pvhX, pvhY, pvhZ);
        disapear.setDuration(600);

        grayAnimation = ValueAnimator.ofInt(mainBlue, mainGray);
        // Called as (end, start, fraction), so fraction 0 gives the start colour and 1 the end
        // colour; it also sets the background each frame, so no update listener is needed.
        grayAnimation.setEvaluator((TypeEvaluator<Integer>) (fraction, startValue, endValue) -> {
            Integer v = blendColors(endValue, startValue, fraction);
            setBackgroundColor(v);
            return v;
        });
        grayAnimation.setDuration(600);
        blueAnimation = ValueAnimator.ofInt(mainGray, mainBlue);
        blueAnimation.setEvaluator((TypeEvaluator<Integer>) (fraction, startValue, endValue) -> {
            Integer v = blendColors(endValue, startValue, fraction);
            setBackgroundColor(v);
            return v;
        });
        blueAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the pressable selector once the fade reaches blue; Animator.cancel()
                // also reports end, so a cancelled blue fade restores it too.
                setBackgroundResource(R.drawable.blue_btn_selector);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        blueAnimation.setDuration(600);
        setBackgroundResource(R.drawable.blue_btn_selector);
    }


    public void send() {
        stopAnimation(disapear);
        stopAnimation(grayAnimation);
        stopAnimation(blueAnimation);
        textView.setText("发送中");
        setEnabled(false);
        // Undoes the scale and alpha left by an earlier disappear animation before the spinner is
        // shown again.
        progressView.setScaleY(1);
        progressView.setScaleX(1);
        progressView.setAlpha(1);
        progressView.setVisibility(View.VISIBLE);
        grayAnimation.start();
    }


    public void success() {
        stopAnimation(disapear);
        stopAnimation(grayAnimation);
        stopAnimation(blueAnimation);
        textView.setText("发送成功");
        blueAnimation.start();
        // Switches the spinner into its closing pass with the tick, alongside the 600 ms blue
        // fade.
        progressView.finish();
    }

    public void failed() {
        stopAnimation(disapear);
        stopAnimation(grayAnimation);
        stopAnimation(blueAnimation);
        setEnabled(true);
        textView.setText("发送邀请");
        // The spinner shrinks away while the background fades to blue, both over 600 ms.
        disapear.start();
        blueAnimation.start();
    }

    private void stopAnimation(Animator animator) {
        // Only running animators are cancelled, so idle ones are left alone.
        if (animator.isRunning()) {
            animator.cancel();
        }
    }
}
