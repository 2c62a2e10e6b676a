/*
 * Shows a guide overlay that invites the user to tap one button, then plays a confirmation and
 * reports back. Construction inflates the layout, wires the listeners and slides the hint in.
 * Tapping the clickable view switches the overlay to its success state, and once the success
 * animation's frame time has passed it calls the click listener. The close button detaches the
 * overlay and calls the dismiss listener.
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

public class OCRGuideView extends RelativeLayout
{
	/**
	 * Holds what inflate returns; because the layout is attached to this view, that is this view
	 * itself, so removing rootView removes the whole overlay.
	 */
	public View rootView;
	public TextView  clickableView;
	public RelativeLayout  hintLayout;
	public ImageView closeButton;
	public TextView hintText;
	private RippleView rippleView;
	private Context context;
	private ImageView fingerView;
	private ImageView successView;
	private AnimationDrawable successDrawable;
	private OnClickableViewClickListener clickListener;
	private OnDismissListener dismissListener;
	public OCRGuideView(Context context) 
	{
		super(context);
		init(context);
	}

	public OCRGuideView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	
	public OCRGuideView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * initView must run first because it assigns the child fields that initListener and
	 * initAnimation read.
	 */
	private void init(Context context)
	{
		this.context = context;
		initView(context);
		initListener();
		initAnimation();
	}

	private void initView(Context context) 
	{
		LayoutInflater layoutInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater.inflate(R.layout.ocr_guide_view, this);
		clickableView = (TextView) rootView.findViewById(R.id.ocr_off);
		hintLayout =(RelativeLayout) rootView.findViewById(R.id.guide_title);
		closeButton = (ImageView) rootView.findViewById(R.id.guide_close);
		rippleView =(RippleView) rootView.findViewById(R.id.ripple_view);
		hintText = (TextView) rootView.findViewById(R.id.guide_title_hint);
		fingerView = (ImageView) rootView.findViewById(R.id.guide_finger);
		// The cast requires the finger image's background to be an animation list; it starts
		// running as soon as the view is built.
		AnimationDrawable animationDrawable = (AnimationDrawable) fingerView.getBackground();
		animationDrawable.start();
		successView = (ImageView) rootView.findViewById(R.id.guide_success);
		successDrawable = (AnimationDrawable) successView.getBackground();
		
	}
	
	private void initAnimation()
	{
		// Slides the hint block over 800 ms from an offset of minus Util.dip2px(context, 64) to
		// its laid-out place.
		ObjectAnimator animator = ObjectAnimator.ofFloat(hintLayout,"translationY",-Util.dip2px(context, 64.0F),0.0F).setDuration(800);
		animator.start();
	}
	
	private void initListener()
	{
		closeButton.setOnClickListener(new OnClickListener() 
		{

			public void onClick(View v) 
			{

				// Once the view is removed, getParent is null, so repeated taps neither remove it
				// again nor call onDismiss a second time.
				if(OCRGuideView.this.rootView != null &&
						OCRGuideView.this.rootView.getParent() != null)
				{
					((ViewGroup)OCRGuideView.this.rootView.getParent()).removeView(OCRGuideView.this.rootView);
					
					OCRGuideView.this.rootView.setVisibility(View.GONE);
					if(dismissListener !=  null)
					{
						dismissListener.onDismiss();
					}
				}
			
			}
		});
		
		clickableView.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				successDrawable.start();
				fingerView.setVisibility(View.GONE);
				hintText.setGravity(Gravity.CENTER);
				hintText.setText("已开启");
				rippleView.animateRipple();
				closeButton.setVisibility(View.INVISIBLE);
				successView.setVisibility(View.VISIBLE);
				clickableView.setBackgroundResource(R.drawable.ocr_btn_open);
				// Clearing the listener makes the success switch one-shot, so a second tap cannot
				// restart it or schedule another callback.
				clickableView.setOnClickListener(null);
				initClickListener();
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps taps from reaching views behind the overlay.
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	/**
	 * 初始化点击监听事件
	 */
	private void initClickListener()
	{
		// 等待动画结束
		int delayMillis = 0;
		// Sums the frame durations so the callback waits for one pass of the success animation;
		// for example, 5 frames of 80 ms give a delay of 400 ms.
		for (int i = 0; i < successDrawable.getNumberOfFrames(); i++) {
			delayMillis += successDrawable.getDuration(i);
		}
		postDelayed(new Runnable() {

			public void run() {
				// The listener is read only when the delay ends, so one set during the animation
				// is still called.
				if (clickListener != null) {
					clickListener.onClick();
				}
			}
		}, delayMillis);
		
	}
	
	
	
	public void setOnClickableViewClickListener(OnClickableViewClickListener clickListener)
	{
		this.clickListener = clickListener;
	}
	
	public void setOnDismissListener(OnDismissListener dismissListener)
	{
		this.dismissListener = dismissListener;
	}
	
	
	public interface OnClickableViewClickListener
	{
		public void onClick();
	}
	
	public interface OnDismissListener
	{
		public void onDismiss();
	}
}
