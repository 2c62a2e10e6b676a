package com.welveza.xslimagelib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveza.xslimagelib.activity.DrawPhotoActivity;

/**
 * Shows a photo and paints mosaic where the finger moves. sourceBitmap is the photo, mosaicBitmap
 * the same photo in coarse blocks; strokes copy the blocks onto a working copy of the photo, which
 * generateBitmap returns. The stroke width is BASE_STROKE times the multiple that the seek bar
 * sets; while it changes a circle of that size is shown until removeStrokeView. When a photo has
 * been read, DrawPhotoActivity.ACTION_INIT is sent (its loading dialog waits for it).
 */
public class MosaicImageView extends View {

    private static final int MAX_SIDE = 2048;
    private static final int BLOCK = 24;
    private static final float BASE_STROKE = 40f;

    public Bitmap sourceBitmap;
    public Bitmap mosaicBitmap;
    private Bitmap workBitmap;
    private Canvas workCanvas;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Path path = new Path();
    private float strokeMultiples = 1.5f;
    private boolean showStroke;

    public MosaicImageView(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(BASE_STROKE * strokeMultiples);
        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setColor(Color.WHITE);
        previewPaint.setStrokeWidth(3);
    }

    /** Reads the photo (scaled to at most MAX_SIDE a side) and builds its mosaic. */
    public void setImagePath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded != null) {
            sourceBitmap = decoded.copy(Bitmap.Config.ARGB_8888, false);
            int w = Math.max(1, sourceBitmap.getWidth() / BLOCK);
            int h = Math.max(1, sourceBitmap.getHeight() / BLOCK);
            Bitmap small = Bitmap.createScaledBitmap(sourceBitmap, w, h, false);
            mosaicBitmap = Bitmap.createScaledBitmap(small, sourceBitmap.getWidth(), sourceBitmap.getHeight(), false);
            workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            workCanvas = new Canvas(workBitmap);
            strokePaint.setShader(new BitmapShader(mosaicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(DrawPhotoActivity.ACTION_INIT));
        postInvalidate();
    }

    public void setStrokeMultiples(float multiples) {
        strokeMultiples = multiples;
        strokePaint.setStrokeWidth(BASE_STROKE * multiples);
        showStroke = true;
        invalidate();
    }

    public void removeStrokeView() {
        showStroke = false;
        invalidate();
    }

    /** The photo with the mosaic painted so far, as a new bitmap. */
    public Bitmap generateBitmap() {
        return workBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (workBitmap == null) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, workBitmap.getWidth(), workBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
        canvas.drawBitmap(workBitmap, matrix, null);
        if (showStroke) {
            float radius = matrix.mapRadius(BASE_STROKE * strokeMultiples / 2);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, previewPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (workCanvas == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(p[0], p[1]);
                path.lineTo(p[0] + 0.1f, p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(p[0], p[1]);
                break;
            default:
                break;
        }
        workCanvas.drawPath(path, strokePaint);
        invalidate();
        return true;
    }
}
