package com.drarorel.dossier.util.EditImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The preview of the drawing pen's width: a dot of that diameter in the middle of the view. */
public class PenSizeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int MAX_PEN_SIZE = 80;
    private int paintSize = 10;

    public PenSizeView(Context context) {
        this(context, null);
    }

    public PenSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPaintSize(int size) {
        paintSize = size;
        invalidate();
    }

    /** Room for the widest pen (80 px, the seek bar's maximum) where the layout wraps the view. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(MAX_PEN_SIZE, widthMeasureSpec), resolveSize(MAX_PEN_SIZE, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(paintSize, Math.min(getWidth(), getHeight())) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(radius, 1f), paint);
    }
}
