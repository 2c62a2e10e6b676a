/*
 * Extends the Universal Image Loader base decoder to apply exact scaling, a horizontal flip and
 * rotation to a subsampled bitmap through one matrix. For crop-type views, it also cuts the bitmap
 * to the target aspect ratio, and the matrix is applied to that cut region. Only this
 * post-decoding transform is overridden, and decoding and subsampling stay with the base class.
 */
package com.obleren.userinfoconfig.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.L;

public class ImageDecoder extends BaseImageDecoder
{
    public ImageDecoder(boolean loggingEnabled)
    {
        super(loggingEnabled);
    }
    protected static final String IMAGE_CREATE_LOG = "Image: %1$s create with width %2$d and height %3$d";

    /**
     * Resize {@linkplain Bitmap bitmap} to needed size (View size or Resize parameters if targetSize is specified),
     * cropping it to the target aspect ratio for {@link ViewScaleType#CROP}
     *
     * @param subsampledBitmap   bitmap'll be resized
     * @param imageDecodingInfo  decoding information
     * @param rotation           orientation
     * @param flipHorizontal     flip
     * @return Result scaled bitmap
     */
    @Override
    protected Bitmap considerExactScaleAndOrientatiton(Bitmap subsampledBitmap, ImageDecodingInfo imageDecodingInfo,
                                                       int rotation, boolean flipHorizontal)
    {
        // The matrix starts as identity; the scale is set first, then the flip and the rotation
        // are appended with post operations, so they are applied in that order.
        Matrix m = new Matrix();
        // Scale to exact size if need
        ImageScaleType scaleType = imageDecodingInfo.getImageScaleType();
        if (scaleType == ImageScaleType.EXACTLY || scaleType == ImageScaleType.EXACTLY_STRETCHED)
        {
            ImageSize srcSize = new ImageSize(subsampledBitmap.getWidth(), subsampledBitmap.getHeight(), rotation);
            float scale = ImageSizeUtils.computeImageScale(srcSize, imageDecodingInfo.getTargetSize(),
                    imageDecodingInfo.getViewScaleType(), scaleType == ImageScaleType.EXACTLY_STRETCHED);
            // A scale of exactly 1 leaves the matrix untouched, so an image needing no flip or
            // rotation keeps an identity transform.
            if (Float.compare(scale, 1f) != 0)
            {
                m.setScale(scale, scale);

                if (loggingEnabled)
                {
                    L.d("Scale subsampled image (%1$s) to %2$s (scale = %3$.5f) [%4$s]", srcSize,
                            srcSize.scale(scale), scale, imageDecodingInfo.getImageKey());
                }
            }
        }

        // Flip bitmap if need
        if (flipHorizontal)
        {
            // Appended after the scale, so the mirror is applied to the already scaled image.
            m.postScale(-1, 1);

            if (loggingEnabled)
            {
                L.d("Flip image horizontally [%s]", imageDecodingInfo.getImageKey());
            }
        }

        // Rotate bitmap if need
        if (rotation != 0)
        {
            m.postRotate(rotation);

            if (loggingEnabled)
            {
                L.d("Rotate image on %1$d\u00b0 [%2$s]", rotation, imageDecodingInfo.getImageKey());
            }
        }

        Bitmap temp;
        // The crop rectangle selects pixels in the source bitmap before the matrix runs, so both
        // ratios use the unrotated orientation.
        if (imageDecodingInfo.getViewScaleType() == ViewScaleType.CROP)
        {
            float cRatio = (float) imageDecodingInfo.getTargetSize().getWidth() / imageDecodingInfo.getTargetSize().getHeight();
            // For example, a 200x100 target gives cRatio 2, and a rotation of 90 or 270 turns it
            // into 0.5, because the source width becomes the output height after rotating.
            if (rotation % 180 != 0)
            {
                cRatio = 1f / cRatio;
            }
            float bitmapRatio = (float) subsampledBitmap.getWidth() / subsampledBitmap.getHeight();

            // A 400x300 source has bitmapRatio 1.33; unrotated with cRatio 2 it takes the else
            // branch, giving width 400, height 200 and startY 50. Rotated by 90 with cRatio 0.5 it
            // takes this branch, keeping height 300 with cWidth 150 and startX 125, and the
            // rotation turns 150x300 into 300x150, which has ratio 2.
            if (bitmapRatio > cRatio)
            {
                int cHeight = subsampledBitmap.getHeight();
                // The cast truncates, so the crop can be up to one pixel narrower than the exact
                // ratio; the halved leftover centers it horizontally.
                int cWidth = (int) ((float) cHeight * cRatio);
                int startX = (subsampledBitmap.getWidth() - cWidth) / 2;
                temp = Bitmap.createBitmap(subsampledBitmap, startX, 0, cWidth, cHeight, m, true);
            }
            else
            {
                int cWidth = subsampledBitmap.getWidth();
                int cHeight = (int) ((float) cWidth / cRatio);
                int startY = (subsampledBitmap.getHeight() - cHeight) / 2;
                temp = Bitmap.createBitmap(subsampledBitmap, 0, startY, cWidth, cHeight, m, true);
            }

            if (loggingEnabled)
            {
                L.d(IMAGE_CREATE_LOG, imageDecodingInfo.getImageUri(), temp.getWidth(), temp.getHeight());
            }
        }
        else
        {
            // Without crop, the whole bitmap is transformed, so flip and rotation still apply but
            // the aspect ratio is kept.
            temp = Bitmap.createBitmap(subsampledBitmap, 0, 0, subsampledBitmap.getWidth(), subsampledBitmap.getHeight(), m, true);
        }

        // Bitmap.createBitmap can return the source itself when the subset covers it and the
        // matrix is identity; recycling it then would free the returned bitmap, so the source is
        // recycled only when a new bitmap was made.
        if (temp != subsampledBitmap)
        {
            subsampledBitmap.recycle();
        }
        return temp;
    }
}
