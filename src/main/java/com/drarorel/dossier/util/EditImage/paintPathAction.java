/*
 * Pen stroke drawn with the caller's colour and width, smoothed into quadratic curves as the touch
 * moves.
 */
package com.drarorel.dossier.util.EditImage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

class paintPathAction extends Action
{
	public Path path = new Path();
	public Paint paint;
	float tempX;
	float tempY;

	paintPathAction(float tempX, float tempY, Paint paint)
	{
		this.paint = paint;
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setStyle(Paint.Style.STROKE);
		path.moveTo(tempX, tempY);
		// The zero-length line lets a tap without movement still draw a dot, using the round cap.
		path.lineTo(tempX, tempY);
		this.tempX = tempX;
		this.tempY = tempY;
	}

	@Override
	public void move(float tempX, float tempY, Canvas tmpCanvas)
	{
		float dx = Math.abs(tempX - this.tempX);
		float dy = Math.abs(this.tempY - tempY);
		if (dx >= 4 || dy >= 4)
		{
			// The previous point becomes the control point and the midpoint the end, so the path
			// ends up to half a step behind the finger.
			path.quadTo(this.tempX, this.tempY, (tempX + this.tempX) / 2, (tempY + this.tempY) / 2);
			this.tempX = tempX;
			this.tempY = tempY;
		}
		
		tmpCanvas.drawPath(path, paint);
	}

}
