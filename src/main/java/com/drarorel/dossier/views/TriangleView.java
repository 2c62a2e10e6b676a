/*
 * Draws a grey one-pixel outline on a white background: a baseline across the full width, with a
 * triangular peak whose apex touches the top edge at the x given by setCenterPoint.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View
{
	Paint paint = new Paint();
	private int height;
	private int width;
	private int centerPoint;

	public TriangleView(Context context)
	{
		super(context);

	}

	public TriangleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public TriangleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		height = getMeasuredHeight();
		width = getMeasuredWidth();
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		canvas.drawColor(Color.WHITE);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		Path path = new Path();
		path.moveTo(0f, height);
		// The peak's half-width equals the view height, which gives 45-degree sides. For example,
		// height 10 and centerPoint 50 trace (0,10), (40,10), (50,0), (60,10), (width,10). With
		// the default centerPoint of 0, the peak sits on the left edge.
		path.lineTo((float)centerPoint - height, height);
		path.lineTo(centerPoint, 0f);
		path.lineTo((float)centerPoint + height, height);
		path.lineTo(width, height);
		canvas.drawPath(path, paint);

	}

	public void setCenterPoint(int centerPoint)
	{
		this.centerPoint = centerPoint;

	}
}
