/*
 * Contract for tiled decoding. init opens the image and returns a Point with its dimensions,
 * decodeRegion then fetches sampled rectangles while isReady holds, and recycle releases the
 * decoder.
 */
package com.drarorel.dossier.views.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageRegionDecoder
{
	Point init(Context context, Uri uri) throws Exception;
	
	Bitmap decodeRegion(Rect sRect, int sampleSize);
	
	boolean isReady();
	
	void recycle();
}
