package com.obleren.xDesign.QRCodeUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;

import java.util.Hashtable;

/**
 * QRCode Util
 *
 */
public class QRCodeUtil {

    /**
     * Create simple qr code bitmap with errorCorrectionLevel=H, margin=4
     *
     * @param content qrcode content
     * @param size    qrcode size
     * @return qrcode bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int size) {
        // Shorthand for UTF-8, correction level H, margin 4, black on white, no background and no
        // logo.
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE, null, null, 0.0F);
    }

    /**
     * Create simple qr code bitmap with errorCorrectionLevel=H
     *
     * @param content qrcode content
     * @param size    qrcode size
     * @param margin  qrcode margin
     * @return qrcode bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int size,
                                            int margin) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", String.valueOf(margin),
                Color.BLACK, Color.WHITE, null, null, 0.0F);
    }

    /**
     * Create simple qr code bitmap with errorCorrectionLevel=H, margin=4
     *
     * @param content qrcode content
     * @param size    qrcode size
     * @param onColor qrcode on color
     * @param offColor     qrcode off color
     * @return qrcode bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int size,
                                            int onColor, int offColor) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4",
                onColor, offColor, null, null, 0.0F);
    }

    /**
     * Create simple qr code bitmap with errorCorrectionLevel=H, margin=4
     *
     * @param content   qrcode content
     * @param size      qrcode size
     * @param logo      logo
     * @param logoScale logo scale
     * @return qrcode bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int size,
                                            Bitmap logo, float logoScale) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE, null, logo, logoScale);
    }

    /**
     * Create simple qr code bitmap with errorCorrectionLevel=H, margin=4
     *
     * @param content    qrcode content
     * @param size       qrcode size
     * @param bgBitmap   background bitmap
     * @return qrcode bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int size,
                                            Bitmap bgBitmap) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE, bgBitmap, null, 0.0F);
    }

    /**
     * Create qr code bitmap
     *
     * @param content     qrcode content
     * @param size        qrcode size
     * @param charset     qrcode character set
     * @param correctionLevel qrcode error correction level
     * @param margin      qrcode margin
     * @param onColor     qrcode on color, work when bgBitmap is null
     * @param offColor    qrcode off color
     * @param bgBitmap    background bitmap
     * @param logo        logo bitmap
     * @param logoScale   logo scale
     * @return qrcode bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int size,
                                            String charset, String correctionLevel, String margin,
                                            int onColor, int offColor, Bitmap bgBitmap, Bitmap logo, float logoScale) {
        // check content
        if (TextUtils.isEmpty(content)) {
            // Empty or null content yields null rather than an exception.
            return null;
        }
        // check size
        if (size <= 0) {
            // A zero or negative size also yields null, since it would give an empty pixel buffer.
            return null;
        }
        try {
            // An empty charset, level or margin leaves that hint out of the map entirely.
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            // set charset
            if (!TextUtils.isEmpty(charset))
                hst.put(EncodeHintType.CHARACTER_SET, charset);
            // set error correction level
            if (!TextUtils.isEmpty(correctionLevel))
                hst.put(EncodeHintType.ERROR_CORRECTION, correctionLevel);
            // set margin
            if (!TextUtils.isEmpty(margin))
                hst.put(EncodeHintType.MARGIN, margin);
            // encode
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, size, size, hst);
            // create through matrix
            // create background bt scale bgBitmap, if it has
            if (bgBitmap != null)
                bgBitmap = Bitmap.createScaledBitmap(bgBitmap, size, size,
                        false);
            // Row-major buffer: pixel (x, y) sits at y * size + x. For example, with size 200, (3,
            // 2) is at index 403.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        // With a background, dark modules take the background pixel at the same
                        // spot and onColor is ignored. Light modules are always offColor.
                        if (bgBitmap != null)
                            pixels[y * size + x] = bgBitmap.getPixel(x, y);
                        else
                            pixels[y * size + x] = onColor;
                    } else {
                        pixels[y * size + x] = offColor;
                    }
                }
            }

            // crate bitmap
            Bitmap bitmap = Bitmap.createBitmap(size, size,
                    Bitmap.Config.ARGB_8888);
            // The stride equals size because each row of the buffer is exactly size pixels wide.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            if(logo != null) {
                return addLogo(bitmap, logo, logoScale);
            }
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure is logged and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * add logo to qrcode
     *
     * @param qrBitmap   qrcode bitmap
     * @param logoBitmap logo bitmap
     * @param logoScale  logo scale
     * @return qrcode bitmap with the logo
     */
    private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap, float logoScale) {
        //check arguments
        if (qrBitmap == null) {
            // A null QR bitmap gives null. A null logo returns the QR bitmap unchanged.
            return null;
        }
        if (logoBitmap == null) {
            return qrBitmap;
        }
        //check scale valid
        if (logoScale < 0.0F || logoScale > 1.0F) {
            // Out-of-range scales fall back to 0.2. A scale of 0.0 is kept and makes the logo
            // vanish.
            logoScale = 0.2F;
        }

        //get scale
        int sizeW = qrBitmap.getWidth();
        int sizeH = qrBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(sizeW,sizeH,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(qrBitmap, 0, 0, null);
        int centerX = sizeW/2;
        int centerY = sizeH/2;
        // Per-axis factors make the logo span logoScale of the QR width and height, ignoring its
        // aspect ratio. For example, a 400 px QR at scale 0.2 with a 100 px logo gives a factor of
        // 0.8, so the logo is drawn 80 px wide.
        canvas.scale(sizeW*logoScale/logoWidth,sizeH*logoScale/logoHeight,centerX,centerY);
        // Scaling pivots on the center, so drawing the unscaled logo centered keeps it centered
        // after scaling. Odd logo sizes lose half a pixel to integer division.
        canvas.drawBitmap(logoBitmap,centerX-logoWidth/2,centerY-logoHeight/2,null);
        return bitmap;
    }


}
