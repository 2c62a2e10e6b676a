/*
 * A BitmapDrawable that draws its own bitmap field at the canvas origin using the drawable's
 * paint, and draws nothing while that field is null.
 */
package com.welveza.xslwebview.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class ConvertDrawable extends BitmapDrawable {

    protected Bitmap bitmap;

    @Override
    public void draw(Canvas canvas) {
        if(bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, getPaint());
        }
    }
}
