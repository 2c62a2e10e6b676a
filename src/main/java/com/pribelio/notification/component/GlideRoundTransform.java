/*
 * Glide bitmap transformation that first fits the decoded bitmap to the requested output size with
 * one of three scale modes, then rounds its corners with a pixel radius fixed at construction.
 * Glide calls transform with the target width and height. The bitmap from the chosen
 * TransformationUtils scaling helper goes straight into roundedCorners, and both steps take their
 * bitmaps from the same BitmapPool.
 */
package com.pribelio.notification.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels, converted from dp once using the system display density; with a
     * density of 3 the default 4 dp becomes 12 px.
     */
    private float radius;
    private ScaleType scaleType;

    /**
     * Defaults to a 4 dp radius with center-crop scaling.
     */
    public GlideRoundTransform() {
        this(4, ScaleType.centerCrop);
    }

    public GlideRoundTransform(int dp, ScaleType scaleType) {
        // Uses the system Resources, so no Context is needed; the product stays a float and is
        // truncated only in transform.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        this.scaleType = scaleType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap;
        switch (scaleType) {
            case fitCenter:
                bitmap = TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);
                break;
            case centerCrop:
                bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
                break;
            case centerInside:
                bitmap = TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight);
                break;
            default:
                bitmap = toTransform;
        }
        // The radius is truncated, not rounded, here, so a 10.5 px radius rounds the corners by 10
        // px.
        bitmap = TransformationUtils.roundedCorners(pool, bitmap, (int) radius);
        return bitmap;
    }

    private static Bitmap roundCrop(BitmapPool pool, Bitmap source, float radius) {

        if (source == null) {
            return null;
        }

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    /**
     * Appends the radius rounded to the nearest pixel to the class name, so a 12.6 px radius gives
     * the suffix 13.
     */
    public String getId() {
        return getClass().getName() + Math.round(radius);
    }

    /**
     * Picks which scaling step transform runs before the corners are rounded.
     */
    public enum ScaleType {
        centerCrop,
        fitCenter,
        centerInside
    }

}
