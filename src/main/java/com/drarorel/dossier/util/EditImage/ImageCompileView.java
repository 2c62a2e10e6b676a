/*
 * Displays a picture bitmap with a separate paint-layer bitmap over it, draws pen or eraser
 * strokes from touch into that paint layer, and supports undo, rotating the layer and merging both
 * layers into one bitmap. A DrawThread started in surfaceCreated repeatedly locks the holder's
 * canvas and draws both layers through the shared matrix until surfaceDestroyed clears isRun and
 * joins it. setMindBitmap and initPaint must both run before touches are accepted, because
 * onTouchEvent ignores input while either bitmap is null. Finished strokes are kept in actionList
 * so undo can rebuild the paint layer by replaying all but the last one.
 */
package com.drarorel.dossier.util.EditImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageCompileView extends SurfaceView implements SurfaceHolder.Callback
{
	private DrawThread mThread;
	private Canvas tmpCanvas;
	boolean isRun;
	private SurfaceHolder holder;
	private Bitmap picBitmap;
	private Bitmap paintBitmap;
	private Matrix matrix;
	/**
	 * Incremented once per finished stroke; starting at -1 makes it 0 after the first stroke.
	 */
	int currentPaintIndex = -1;
	/**
	 * Finished strokes in drawing order; undo replays them in this order.
	 */
	List<Action> actionList;
	/**
	 * Receives every finished stroke and every undone one; a fresh list replaces it on each
	 * touch-down.
	 */
	List<Action> actionCancelList;
	
	/**
	 * 0 selects the pen and 1 the eraser, as read by setCurAction.
	 */
	private int currentPaintTool = 0;
	private int currentColor = Color.parseColor("#FE00FF");
	private int currentSize = 10;
	
	private Action curAction;
	/**
	 * width and height describe the area bitmaps are centred in; height is the screen height less
	 * 96dp.
	 */
	int width;
	int height;
	private boolean rotated;//是否有旋转
	
	public ImageCompileView(Context context)
	{
		super(context);
	}

	public void setSize(int currentSize)
	{
		this.currentSize = currentSize;
	}

	public void setColor(int currentColor)
	{
		this.currentColor = currentColor;
	}

	public ImageCompileView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		width = Util.getWidth(context);
		height = Util.getHeight(context) - Util.dip2px(context, 96);
		holder = this.getHolder();
		holder.addCallback(this);
		setFocusable(true);
		actionList = new ArrayList<Action>();
		actionCancelList = new ArrayList<Action>();
	}

	private DrawThread getThread()
	{
		if (mThread == null)
		{
			mThread = new DrawThread();
		}
		return mThread;
	}

	/**
	 * Must run before strokes are drawn, since strokes paint through tmpCanvas and drawView draws
	 * paintBitmap without a null check.
	 */
	public void initPaint(int width, int height)
	{
		this.paintBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		this.tmpCanvas = new Canvas(paintBitmap);
		tmpCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		tmpCanvas.setBitmap(paintBitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (null == paintBitmap || null == picBitmap)
		{
			return false;
		}
		int action = event.getAction();
		// Subtracts the same centring offset setMindBitmap uses, turning view coordinates into
		// bitmap coordinates; e.g. view width 1080 and bitmap width 600 give offset 240, so a
		// touch at x 300 lands at 60.
		float tempX = event.getX() - (picBitmap.getWidth() < width ? width / 2 - picBitmap.getWidth() / 2 : 0);
		float tempY = event.getY() - (height / 2 - picBitmap.getHeight() / 2);
		if (action == MotionEvent.ACTION_DOWN)
		{
			setCurAction(tempX, tempY);
			actionCancelList = new ArrayList<Action>();
		}
		if (action == MotionEvent.ACTION_MOVE)
		{
			if (curAction != null)
			{
				curAction.move(tempX, tempY, tmpCanvas);
			}
		}
		if (action == MotionEvent.ACTION_UP)
		{
			if (curAction != null)
			{
				// A down with an unknown tool leaves curAction null, so nothing is recorded here.
				actionList.add(curAction);
				actionCancelList.add(curAction);
				currentPaintIndex++;
				curAction = null;
			}
		}
		return true;
	}

	/**
	 * Builds a new Paint for each stroke, so later setColor or setSize calls do not change strokes
	 * that undo will replay.
	 */
	private void setCurAction(float tempX, float tempY)
	{
		switch (currentPaintTool)
		{
		case 0:
			Paint p = new Paint();
			p.setColor(currentColor);
			p.setStrokeWidth(currentSize);
			curAction = new paintPathAction(tempX, tempY, p);
			break;
		case 1:
			Paint pp = new Paint();
			pp.setStrokeWidth(currentSize);
			curAction = new eraserPathAction(tempX, tempY, pp); // 橡皮动作
			break;
		default:
			break;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	boolean isFreeze;

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// While the window lacks focus, the draw thread sleeps 100 ms after each frame.
		isFreeze = !hasFocus;
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		isRun = true;
		// Because surfaceDestroyed nulls mThread, a re-created surface gets a new Thread instead
		// of restarting a finished one.
		getThread().start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		isRun = false;
		// Retries the join after an interrupt so this method returns only once the draw thread has
		// stopped using the surface.
		while (true)
		{
			try
			{
				getThread().join();
				break;
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		mThread = null;
	}

	class DrawThread extends Thread
	{
		@Override
		public void run()
		{
			while (isRun)
			{
				Canvas canvas = null;
				try
				{
					canvas = holder.lockCanvas();
					synchronized (holder)
					{
						drawView(canvas);
					}
				} catch (Exception e)
				{
					// Failures such as a null canvas or a missing paintBitmap are printed and the
					// loop goes on; finally still posts any locked canvas.
					e.printStackTrace();
				} finally
				{
					if (canvas != null)
					{
						holder.unlockCanvasAndPost(canvas);
					}
					if (isFreeze)
					{
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public void drawView(Canvas canvas)
	{
		if (picBitmap != null)
		{
			// Clearing first stops erased strokes and transparent picture areas from showing
			// earlier frames.
			clearCanvas(canvas);
			canvas.drawBitmap(picBitmap, matrix, null);
		}
		// The paint layer uses the picture's matrix, so both layers share one offset.
		canvas.drawBitmap(paintBitmap, matrix, null);
	}

	/**
	 * 清空画布，之后再重画图片和画笔层
	 */
	private void clearCanvas(Canvas canvas){
		canvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}
	
	/**
	 * Rebuilds the paint layer from nothing: a blank bitmap of picture size, the last stroke
	 * removed, and the remaining strokes redrawn; with no strokes it just leaves a blank layer,
	 * which clear relies on.
	 */
	public void undo()
	{
		Bitmap bmp;
		if(null == picBitmap || null == paintBitmap){
			return;
		}
		paintBitmap = Bitmap.createBitmap(picBitmap.getWidth(), picBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		bmp = paintBitmap;
		tmpCanvas.setBitmap(bmp);
		if (actionList != null && actionList.size() > 0)
		{
			Action tempAction = actionList.get(actionList.size() - 1);
			actionCancelList.add(tempAction);
			actionList.remove(tempAction);
			// Order matters, because an eraser stroke removes only pixels drawn by strokes before
			// it.
			for (Iterator iterator = actionList.iterator(); iterator.hasNext();)
			{
				Action action = (Action) iterator.next();
				if (action instanceof paintPathAction)
				{
					paintPathAction t = (paintPathAction) action;
					tmpCanvas.drawPath(t.path, t.paint);
				}
				if (action instanceof eraserPathAction)
				{
					eraserPathAction t = (eraserPathAction) action;
					tmpCanvas.drawPath(t.path, t.paint);
				}
			}
		}
	}

	/**
	 * Rotates the paint layer 90 degrees and, when s exceeds 1.01, shrinks it by the larger of
	 * w/height and h/width; e.g. w 1080, h 1600, height 1800, width 1080 give 0.6 and about 1.48,
	 * so the layer is scaled by about 0.675.
	 */
	public void rotatePaintImage(float s)
	{
		if(null != picBitmap && null != paintBitmap){
			int w = paintBitmap.getWidth();
			int h = paintBitmap.getHeight();
			Matrix matrix = new Matrix();
			float scale1 = (float)w/(float)this.height;
			float scale2 = (float)h/(float)this.width;
			float scale = scale1 > scale2 ? scale1 : scale2;
			if(s > 1.01){
				matrix.postRotate(90, height/2, width/2);
				matrix.postScale(1/scale,1/scale);
			}else{
				matrix.postRotate(90, height/2, width/2);
			}
			paintBitmap = Bitmap.createBitmap(paintBitmap, 0, 0, paintBitmap.getWidth(), paintBitmap.getHeight(), matrix, true);
			setMindPaintBitmap(paintBitmap);
			tmpCanvas.setBitmap(paintBitmap);
			// Makes hasEdited true even when no stroke was drawn.
			rotated = true;
		}
	}

	/**
	 * Builds the matrix drawView uses for both layers: centred vertically, and horizontally only
	 * if narrower than the view; e.g. height 1700 and bitmap height 1000 give a y offset of 350.
	 */
	public void setMindBitmap(Bitmap bmp)
	{
		this.matrix = new Matrix();
		int x = bmp.getWidth() < width ? width / 2 - bmp.getWidth() / 2 : 0;
		matrix.postTranslate(x, height / 2 - bmp.getHeight() / 2);
		
		picBitmap = bmp;
	}

	public void setMindPaintBitmap(Bitmap bmp){
		Matrix matrix= new Matrix();
		int x = bmp.getWidth() < width ? width / 2 - bmp.getWidth() / 2 : 0;
		matrix.postTranslate(x, height / 2 - bmp.getHeight() / 2);
		
		paintBitmap = bmp;
		tmpCanvas.setBitmap(paintBitmap);
	}
	
	/**
	 * undo runs while picBitmap is still set, so the paint layer becomes a blank bitmap of picture
	 * size; nulling picBitmap afterwards makes onTouchEvent ignore touches.
	 */
	public void clear()
	{
		if(null!=actionList){
			actionList.clear();
		}
		if(null!=actionCancelList){
			actionCancelList.clear();
		}
		undo();
		picBitmap = null;
	}

	public boolean hasEdited(){
		return (null != actionList && actionList.size() > 0) || rotated;
	}
	
	public Bitmap saveBitmap()
	{
		
		return toConformBitmap(picBitmap, paintBitmap);
	}

	public void setEraser()
	{
		currentPaintTool = 1;
	}

	public void setPen()
	{
		currentPaintTool = 0;
	}

	/**
	 * Draws both layers at the origin without the view matrix onto a bitmap of picture size;
	 * returns null if either layer is missing or anything is thrown, such as an out-of-memory
	 * error.
	 */
	private Bitmap toConformBitmap(Bitmap background, Bitmap foreground)
	{
		if (background == null || foreground == null)
		{
			return null;
		}
		try
		{
			Bitmap bitmap = Bitmap.createBitmap(picBitmap.getWidth(), picBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(background, 0, 0, null);
			canvas.drawBitmap(foreground, 0, 0, null);
			canvas.save();
			canvas.restore();
			return bitmap;
		} catch (Throwable e)
		{
		}
		return null;
	}

}
