package com.welveza.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo, fitted to the screen size, and paints mosaic where the finger moves.
 * sourceBitmap is the fitted photo; sourceBitmapCopy is a clear layer of the same size onto which
 * the strokes copy the photo's coarse blocks. combineBitmap lays the layer over the photo. The
 * stroke width is BASE_STROKE times the multiple the seek bar sets; while it changes, a circle of
 * that size is shown until removeStrokeView.
 */
public class MosaicImageView extends View {

    private static final int BLOCK = 16;
    private static final float BASE_STROKE = 30f;

    public Bitmap sourceBitmap;
    public Bitmap sourceBitmapCopy;
    private Canvas layerCanvas;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float strokeMultiples = 1.5f;
    private boolean showStroke;
    private float left;
    private float top;

    public MosaicImageView(Context context, AttributeSet attrs, String filePath, int screenWidth, int screenHeight) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(BASE_STROKE * strokeMultiples);
        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setColor(Color.WHITE);
        previewPaint.setStrokeWidth(3);
        load(filePath, screenWidth, screenHeight);
    }

    /**
     * Reloads the photo and drops every stroke.
     */
    public void revocation(String filePath, int screenWidth, int screenHeight) {
        load(filePath, screenWidth, screenHeight);
        invalidate();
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

    /**
     * A new bitmap with top drawn over bottom (both of the same size).
     */
    public Bitmap combineBitmap(Bitmap top, Bitmap bottom) {
        Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        if (top != null) {
            canvas.drawBitmap(top, 0, 0, null);
        }
        return result;
    }

    private void load(String filePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (options.outWidth / sample > maxWidth * 2 || options.outHeight / sample > maxHeight * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
        if (decoded == null) {
            return;
        }
        float scale = Math.min((float) maxWidth / decoded.getWidth(), (float) maxHeight / decoded.getHeight());
        int width = Math.max(1, Math.round(decoded.getWidth() * scale));
        int height = Math.max(1, Math.round(decoded.getHeight() * scale));
        sourceBitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
        Bitmap small = Bitmap.createScaledBitmap(sourceBitmap, Math.max(1, width / BLOCK), Math.max(1, height / BLOCK), false);
        Bitmap mosaic = Bitmap.createScaledBitmap(small, width, height, false);
        strokePaint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        sourceBitmapCopy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(sourceBitmapCopy);
        left = (maxWidth - width) / 2f;
        top = (maxHeight - height) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(sourceBitmap, left, top, null);
        if (sourceBitmapCopy != null && !sourceBitmapCopy.isRecycled()) {
            canvas.drawBitmap(sourceBitmapCopy, left, top, null);
        }
        if (showStroke) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, BASE_STROKE * strokeMultiples / 2, previewPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layerCanvas == null) {
            return false;
        }
        float x = event.getX() - left;
        float y = event.getY() - top;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            default:
                break;
        }
        layerCanvas.drawPath(path, strokePaint);
        invalidate();
        return true;
    }
}
