/*
 * Receives the full list of checked album images each time the check state changes.
 */
package com.welveza.xslimagelib.listener;

import com.welveza.xslimagelib.domain.AlbumImage;

import java.util.ArrayList;

public interface ImageCheckStatusChangeListener {

    void onCheckStatusChanged(ArrayList<AlbumImage> imageurlList);
}
