/*
 * A full-screen first-use guide overlay. A hint banner slides in from above, an animated finger
 * points at a target, and the overlay consumes every touch its children do not handle. Tapping the
 * target plays the success frame animation and a ripple, swaps the hint text and hides the close
 * button. It then waits the animation's total length before calling OnClickableViewClickListener.
 * The close button removes the overlay from its parent and calls OnDismissListener.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.Util;
import com.nineoldandroids.animation.ObjectAnimator;

public class FloatGuideView extends RelativeLayout {
    private Context context;

    public View rootView;
    public TextView clickableView;
    public RelativeLayout hintLayout;
    public ImageView closeButton;
    public TextView hintText;
    private ImageView hintIcon;
    private ImageView fingerView;
    private ImageView successView;
    private RippleView rippleView;
    private AnimationDrawable successDrawable;


    private OnDismissListener dismissListener;
    private OnClickableViewClickListener clickListener;

    public FloatGuideView(Context context) {
        super(context);
        init(context);
    }

    public FloatGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initView(context);
        initListener();
        initAnimation();
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout and returns this view, so rootView is
        // the FloatGuideView itself.
        rootView = inflater.inflate(R.layout.user_guide_new_hand, this);
        clickableView = (TextView)findViewById(R.id.addcase_img);
        hintLayout = (RelativeLayout)findViewById(R.id.new_hand_guide_title);
        hintIcon = (ImageView)findViewById(R.id.new_hand_guide_title_icon);
        closeButton = (ImageView) rootView.findViewById(R.id.new_hand_guide_close);
        rippleView = (RippleView)findViewById(R.id.ripple_view);
        hintText = (TextView)findViewById(R.id.new_hand_guide_title_hint);
        fingerView = (ImageView) rootView.findViewById(R.id.new_hand_guide_finger);
        // The finger's background must be an AnimationDrawable or this cast fails. It is started
        // at once, so the finger moves from construction on.
        AnimationDrawable animation = (AnimationDrawable) fingerView.getBackground();
        animation.start();
        successView = (ImageView)findViewById(R.id.new_hand_guide_success);
        successDrawable = (AnimationDrawable) successView.getBackground();
    }

    private void initAnimation() {
        ObjectAnimator anim = ObjectAnimator
                .ofFloat(
                        hintLayout,
                        "translationY",
                        -Util.dip2px(context, 48),
                        0).setDuration(800);
        anim.start();

    }

    private void initListener() {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent check means a second tap after removal does nothing, so
                // dismissListener fires once per attachment.
                if(rootView != null && rootView.getParent() != null){
                    ((ViewGroup)rootView.getParent()).removeView(rootView);
                    rootView.setVisibility(GONE);
                    if(dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            }
        });
        clickableView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doAfterClick();
                // Clearing the listener stops a second tap from replaying the success sequence or
                // scheduling another callback.
                clickableView.setOnClickListener(null);
                initClickListener();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the overlay, so views underneath cannot be used while
        // the guide is shown.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void doAfterClick() {
        successDrawable.start();
        fingerView.setVisibility(GONE);
        hintIcon.setVisibility(GONE);
        hintText.setText(R.string.user_guide_success_hint);
        hintText.setGravity(Gravity.CENTER);
        rippleView.animateRipple();
        // INVISIBLE keeps the close button's space, so the banner's layout does not shift.
        closeButton.setVisibility(INVISIBLE);
        successView.setVisibility(VISIBLE);
    }

    private void initClickListener() {
        int duration = 0;
        // Sums the frame durations; for example, 10 frames of 50 ms give 500 ms, so the callback
        // waits until the success animation has played once.
        for (int i = 0; i < successDrawable.getNumberOfFrames(); i++) {
            duration += successDrawable.getDuration(i);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {

                // The listener is read when the delay ends, so one set during the wait is still
                // used.
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        }, duration);
    }

    public void setOnClickableViewClickListener(OnClickableViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    public interface OnClickableViewClickListener{
        void onClick();
    }
    public interface  OnDismissListener{
         void onDismiss();
    }
}
