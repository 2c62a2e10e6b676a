package com.welveza.discussioncircle.photo.listener;

import android.content.Context;

import java.util.ArrayList;

/**
 * Shows the pictures picked in the album screen; the host that opens the screen hands it in
 * through ShareImageGridViewActivity.setPreviewListener.
 */
public interface PreviewImageListener {
    /** paths are "file://" urls, position the one shown first. */
    void onPreview(Context context, ArrayList<String> paths, int position);
}
