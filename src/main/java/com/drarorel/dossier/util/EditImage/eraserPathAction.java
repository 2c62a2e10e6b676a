/*
 * Eraser stroke whose paint uses DST_OUT, so drawing its path removes pixels from the paint layer
 * rather than adding colour; the colour set only supplies the alpha that decides how much is
 * erased. move grows the path as smoothed quadratic curves and redraws it.
 */
package com.drarorel.dossier.util.EditImage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

class eraserPathAction extends Action
{
	public Path path = new Path();
	public Paint paint;
	float tempX;
	float tempY;

	eraserPathAction(float tempX, float tempY, Paint paint)
	{
		this.paint = paint;
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(Color.RED);
		this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		path.moveTo(tempX, tempY);
		this.tempX = tempX;
		this.tempY = tempY;
	}

	@Override
	public void move(float tempX, float tempY, Canvas tmpCanvas)
	{
		float dx = Math.abs(tempX - this.tempX);
		float dy = Math.abs(this.tempY - tempY);
		// Moves under 4 px on both axes add nothing; e.g. from (10,10), a point at (12,13) is
		// skipped, while (15,12) adds a curve with control (10,10) ending at (12.5,11).
		if (dx >= 4 || dy >= 4)
		{
			path.quadTo(this.tempX, this.tempY, (tempX + this.tempX) / 2, (tempY + this.tempY) / 2);
			this.tempX = tempX;
			this.tempY = tempY;
		}
		tmpCanvas.drawPath(path, paint);
	}

}
