/*
 * Draws a playback progress bar as two stacked images inside a frame: a full-size background and a
 * foreground whose width grows with progress. setMax sets the number of steps, and setProgress
 * resizes the foreground to the matching fraction of this view's layout width.
 */
package com.drarorel.dossier.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarorel.dossier.R;

/**
 * 播放进度条
 */
public class ProgressView extends FrameLayout {
	private ImageView backgroundImg = null;
	private ImageView processImg = null;
	private int max = 10;
	private int progress = 0;
	
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundImg = new ImageView(context);
		processImg = new ImageView(context);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		backgroundImg.setLayoutParams(lp);
		backgroundImg.setBackgroundResource(R.drawable.common_progressbar_bg);
		processImg.setBackgroundResource(R.drawable.progress_full);
		// The foreground starts at zero width so nothing shows until setProgress is called.
		processImg.setLayoutParams(new LayoutParams(0,LayoutParams.MATCH_PARENT));
		addView(backgroundImg);
		addView(processImg);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(backgroundImg==null&&processImg==null){
			
		}
	}
	
	public void setProgress(int progress){
		if(progress<0){
			progress = 0;
		}
		int width ,height;
		width = -1;
		height = -1;
		// Progress at or above max switches to MATCH_PARENT rather than computing a width, so the
		// bar fills exactly; negative progress is clamped to 0 above.
		if(progress>=max){
			width = LayoutParams.MATCH_PARENT;
		}else{
			// Width per step is computed first with integer division. With a layout width of 300
			// and max 10, progress 4 gives 300/10*4 = 120. The height of -1 equals MATCH_PARENT.
			width = getLayoutParams().width / max * progress;
		}
		this.progress = progress;
		processImg.setLayoutParams(new LayoutParams(width,height));
	}
	
	public int getProgress(){
		return this.progress;
	}
	
	/**
	 * @param sumSeconds 录音长度
	 */
	public void setMax(int sumSeconds){
		this.max = sumSeconds;
	}

}
