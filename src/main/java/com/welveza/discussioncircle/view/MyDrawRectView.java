/*
 * Draws a focus-frame bitmap positioned around a tapped screen point.
 */
package com.welveza.discussioncircle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.example.haozhixin.discussioncircle.R;

public class MyDrawRectView extends View {
    Bitmap bitmap;
    private float left;
    private float top;

    /**
     * This constructor loads no bitmap and keeps left and top at 0; only the point constructor
     * sets them.
     */
    public MyDrawRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDrawRectView(Context context, float clickX, float clickY) {
        super(context);
        // Puts the bitmap's top-left corner 150 pixels up and left of the tap: a tap at (400, 600)
        // draws it from (250, 450).
        left = clickX - 150;
        top = clickY - 150;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_ocrframe_focus);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, left, top, null);
    }
}
