/*
 * Wraps one image view in an absolute layout that fills the screen and exposes a scale step. The
 * constructor reads the display size, so the context must be an Activity or the casts fail. With a
 * null bitmap the view is added with no image and no layout params.
 */
package com.AlvaTor.picShow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ViewScroll extends AbsoluteLayout {
	
	private TouchView tv;
	private int screenW,screenH;
	private int imgW,imgH;

	public ViewScroll(Context context,Bitmap img) {
		super(context);
		screenW=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		screenH=((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		tv = new TouchView(context,screenW,screenH);
		if(img!=null){
			tv.setImageBitmap(img);
			imgW=img.getWidth();
			imgH=img.getHeight();
			int layout_w = imgW > screenW ? screenW : imgW;
			int layout_h = imgH > screenH ? screenH : imgH;
			// FIT_CENTER is chosen when the image reaches the screen in either dimension. For
			// example, a 2000x1000 image on a 1080x1920 screen gives layout_w 1080 = screenW.
			if (layout_w == screenW || layout_h == screenH) {
				  tv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		    }
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenW, screenH);			    
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			tv.setLayoutParams(lp);
		}
		addView(tv);

	}
	
	public void SetScale(int type){
		
		// Always passes a fixed 0.04 step together with the caller's type.
		tv.setScale(0.04f, type);
		
	}
	
}
