/*
 * Stand-in for MaskView of the SmartCamera library (not served): dims the camera picture outside
 * a centred frame, leaving the detection ratio of the view free on every side, and can draw a
 * scan line across the frame.
 */
package me.pqpo.smartcameralib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class MaskView extends View {

    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint();
    private boolean showScanLine = true;

    public MaskView(Context context) {
        super(context);
        dimPaint.setColor(Color.argb(128, 0, 0, 0));
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(4);
    }

    public void setShowScanLine(boolean showScanLine) {
        this.showScanLine = showScanLine;
        invalidate();
    }

    /** The frame in view coordinates, or null before the view has a size. */
    public Rect getMaskRect() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return null;
        }
        float ratio = SmartScanner.detectionRatio();
        return new Rect((int) (w * ratio), (int) (h * ratio), (int) (w * (1 - ratio)), (int) (h * (1 - ratio)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getMaskRect();
        if (frame == null) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
        if (showScanLine) {
            canvas.drawLine(frame.left, frame.centerY(), frame.right, frame.centerY(), linePaint);
        }
    }
}
