/*
 * Draws one focus-frame bitmap, loaded from resources, at a position fixed once in the constructor
 * and offset up and left of the point passed in.
 */
package com.welveza.xslimagelib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.welveza.xslimagelib.R;

public class CameraFocusFrameView extends View {
    Bitmap bitmap;
    private float left;
    private float top;

    public CameraFocusFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraFocusFrameView(Context context, float left, float top) {
        super(context);
        // Both coordinates shift by 150 pixels, so a point at (400, 600) puts the bitmap's
        // top-left corner at (250, 450).
        this.left = left - 150;
        this.top = top - 150;
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.camera_focus_frame_background);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, left, top, null);
    }
}
