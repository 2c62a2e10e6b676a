/*
 * Wraps a screen-sized TouchView that shows the given bitmap, and chooses fit-to-center scaling
 * when the image is at least as large as the screen in either dimension; SetScale forwards scaling
 * to that TouchView.
 */
package com.drarorel.dossier.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ViewScroll extends AbsoluteLayout {

	private TouchView tv;
	private int imgW;
	private int screenW;
	private int screenH;
	private int imgH;

	public ViewScroll(Context context, Bitmap bmp) {
		super(context);
		// The context must be an Activity, because the cast reads the screen size from its window
		// manager.
		WindowManager wm = (WindowManager) ((Activity) context)
				.getWindowManager();
		screenW = wm.getDefaultDisplay().getWidth();
		screenH = wm.getDefaultDisplay().getHeight();
		
		tv = new TouchView(context, screenW, screenH);
		if (bmp != null) {
			tv.setImageBitmap(bmp);
			imgW = bmp.getWidth();
			imgH = bmp.getHeight();
			
			int layoutW;
			// Each side is clamped to the screen. For example, a 2000x1000 image on a 1080x1920
			// screen gives a layoutW of 1080, so FIT_CENTER applies, while a 500x500 image keeps
			// the default scale type.
			if (imgW > screenW) {
				layoutW = screenW;
			} else {
				layoutW = imgW;
			}
			int layoutH = imgH > screenH ? screenH : imgH;
			if (layoutW == screenW || layoutH == screenH) {
				tv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					screenW, screenH);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			tv.setLayoutParams(params);
			
		}
		addView(tv);
	}
	public void SetScale(final int flag)
	{
		tv.setScale(0.04f,flag);
	}
}
