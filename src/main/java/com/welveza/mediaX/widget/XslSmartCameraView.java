/*
 * Crops a captured JPEG to the mask area of the smart camera view, off the main thread.
 * cropJpegImage decodes the bytes downsampled to roughly screen size and rotates them upright by
 * the orientation read from the JPEG data. It then asks the parent view for the mask rectangle at
 * that decoded size. The cut-out, or null when there is no rectangle, goes to the callback on the
 * UI thread. decodeSampledBitmapFromBuffer and calculateInSampleSize pick a power-of-two sample
 * size, so large photos are not decoded at full resolution.
 */
package com.welveza.mediaX.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.google.android.cameraview.base.Size;

import me.pqpo.smartcameralib.SmartCameraView;
import me.pqpo.smartcameralib.utils.BitmapUtil;

public class XslSmartCameraView extends SmartCameraView {
    public XslSmartCameraView(Context context) {
        super(context);
    }

    public XslSmartCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XslSmartCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void cropJpegImage(final byte[] data, final SmartCameraView.CropCallback cropCallback) {
        // Display metrics are read on the calling thread and captured by the worker below.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decodeSampledBitmapFromBuffer(data, dm.widthPixels, dm.heightPixels);
                int orientation = BitmapUtil.getOrientation(data);
                // Zero means the data needs no turn; otherwise the bitmap is rotated so its width
                // and height match the upright image before the mask is computed.
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                // The mask rectangle is computed for the rotated, downsampled size, so its
                // coordinates index into this bitmap rather than the original JPEG.
                final Rect rect = getAdjustMaskRect(new Size(bitmap.getWidth(), bitmap.getHeight()));

                if (rect != null) {
                    final Bitmap bitmapFinal = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                    // Only the source bitmap is recycled; the cropped copy is what the callback
                    // receives.
                    bitmap.recycle();
                    // View.post runs the callback on the UI thread, so receivers may touch views;
                    // the null branch below posts the same way.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cropCallback.onCropped(bitmapFinal);
                        }
                    });
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cropCallback.onCropped(null);
                        }
                    });
                }
            }
        }, "XslSmartCameraView").start();
    }

    /**
     * Makes two passes over the same bytes: the first only reads the dimensions into options, the
     * second decodes with the sample size derived from them. reqWidth and reqHeight are handed on
     * in the order calculateInSampleSize declares them.
     */
    public static Bitmap decodeSampledBitmapFromBuffer(byte[] data, int reqWidth,
                                                       int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inMutable = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Keeps the smaller of the two scale ratios, then doubles from 1 until the sample size reaches
     * it. For a 4000x3000 image and a 1080x1920 request, the width ratio is about 3.70 and the
     * height ratio 1.5625. The smaller, 1.5625, gives a sample size of 2 and a 2000x1500 decode.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqHeight,
                                             int reqWidth) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        float heightRadio = height * 1.0f / reqHeight;
        float widthRadio = width * 1.0f / reqWidth;
        // When both ratios are at most 1, the image already fits and the sample size stays 1, so
        // decoding never upscales.
        if (heightRadio > 1 || widthRadio > 1 ) {
            if (heightRadio > widthRadio) {
                heightRadio = widthRadio;
            }
            while (heightRadio > inSampleSize) {
                inSampleSize *= 2;
            }

        }

        return inSampleSize;
    }
}
