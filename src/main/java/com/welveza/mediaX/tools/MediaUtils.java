package com.welveza.mediaX.tools;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public final class MediaUtils {

    private MediaUtils() {
    }

    /** The bitmap as a JPEG, Base64-encoded (with line breaks, as Base64.DEFAULT writes them). */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
