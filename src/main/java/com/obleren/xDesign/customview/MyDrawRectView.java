/*
 * Draws one focus-frame bitmap, decoded from resources in each constructor, at a fixed top-left
 * position on every draw. The coordinate constructor places that corner 150 pixels left of and
 * above the given point, while the attribute constructor leaves it at the view's origin.
 */
package com.obleren.xDesign.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.obleren.xDesign.R;

public class MyDrawRectView extends View{

	Bitmap bitmap;
    private float left, top;
    public MyDrawRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xsl_cam_ocrframe_focus);
    }
    
    public MyDrawRectView(Context context, float x, float y) {
        super(context);
        left = x - 150;
        top = y - 150;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xsl_cam_ocrframe_focus);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, left, top, null);
    }

}
