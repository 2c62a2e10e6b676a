/*
 * Draws the tap-to-focus marker: a bitmap placed from the touch point and painted in onDraw each
 * time the view is drawn.
 */
package com.welveza.mediaX.takePhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.welveza.mediaX.R;

public class CameraFocusFrameView extends View {
    Bitmap bitmap;
    private float left;
    private float top;

    public CameraFocusFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 绘制聚焦框
     */
    public CameraFocusFrameView(Context context, float x, float y) {
        super(context);
        // 根据触摸点的位置，定义聚焦框位置
        left = x - 150;
        top = y - 150;
        //加载聚焦框图片
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_focus_frame_background);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stored offsets are used as canvas coordinates, so the marker lands at the touch
        // point when this view fills its parent from the screen's origin.
        canvas.drawBitmap(bitmap, left, top, null);
    }

}
