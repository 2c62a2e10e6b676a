/*
 * Draws a single focus-frame bitmap at a point supplied when the view is created in code.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.drarorel.dossier.R;

public class MyDrawRectView extends View
{
    private float left, top;
    Bitmap bitmap;

    public MyDrawRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * The point is shifted 150 pixels left and up to give the bitmap's top-left corner, so a point
     * at (400, 300) draws from (250, 150). Only this constructor loads the bitmap.
     */
    public MyDrawRectView(Context context, float left, float top) {
        super(context);
        this.left = left - 150;
        this.top = top - 150;

        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.cam_ocrframe_focus);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(bitmap, left, top, null);

    }
}
