package com.AlvaTor.picShow;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Picture that can be dragged with one finger; setScale zooms it in or out by steps.
 */
public class TouchView extends ImageView {

	/** setScale types: ViewScroll passes 3 for the zoom-in and 4 for the zoom-out button. */
	public static final int SCALE_BIGGER = 3;
	public static final int SCALE_SMALLER = 4;

	private final int screenW;
	private final int screenH;
	private final Matrix matrix = new Matrix();
	private float lastX;
	private float lastY;

	public TouchView(Context context, int screenW, int screenH) {
		super(context);
		this.screenW = screenW;
		this.screenH = screenH;
	}

	/**
	 * Zooms by (1 + step) for SCALE_BIGGER and by 1 / (1 + step) for SCALE_SMALLER, around the
	 * screen centre.
	 */
	public void setScale(float step, int type) {
		float factor = type == SCALE_BIGGER ? 1 + step : type == SCALE_SMALLER ? 1 / (1 + step) : 1;
		setScaleType(ScaleType.MATRIX);
		matrix.set(getImageMatrix());
		matrix.postScale(factor, factor, screenW / 2f, screenH / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				setScaleType(ScaleType.MATRIX);
				matrix.set(getImageMatrix());
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
				lastX = event.getX();
				lastY = event.getY();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
