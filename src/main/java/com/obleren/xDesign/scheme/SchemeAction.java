package com.obleren.xDesign.scheme;

import android.content.Context;
import android.net.Uri;

/**
 * Handler for one scheme host; registered through {@link XSLScheme#addScheme(SchemeAction)}.
 */

public interface SchemeAction {

    /**
     * Handles a URI whose host matches {@link #getHostName()}.
     *
     * @param context caller context
     * @param uri scheme uri
     */
    void doAction(Context context, Uri uri);

    /**
     * Host name used as the key for dispatching.
     */
    String getHostName();
}
