/*
 * Contract for decoding the whole image at a Uri into one Bitmap; implementations may throw on
 * failure.
 */
package com.drarorel.dossier.views.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder
{
	Bitmap decode(Context context, Uri uri) throws Exception;
}
