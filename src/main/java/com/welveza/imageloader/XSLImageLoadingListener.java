package com.welveza.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * ImageLoaderListener
 * <br/> Used for monitoring the loading state to image view

 */
public interface XSLImageLoadingListener {

    /**
     * The function would be called when start loading image
     *
     * @param url     the web url of the loaded image
     * @param imageView the imageView that the image would be set to
     */
    void onLoadingStarted(String url, View imageView);

    /**
     * The function would be called when failed to load image
     *
     * @param url     the web url of the loaded image
     * @param imageView the imageView that the image would be set to
     * @param failReason  the reason of failing loading image
     */
    void onLoadingFailed(String url, View imageView, Throwable failReason);

    /**
     * The function would be called when success to load image
     *
     * @param url     the web url of the loaded image
     * @param imageView the imageView that the image would be set to
     * @param loadedImage the image be successfully loaded
     */
    void onLoadingComplete(String url, View imageView, Bitmap loadedImage);

    /**
     * the function would be called when loading is cancelled
     *
     * @param url     the web url of the loaded image
     * @param imageView the imageView that the image would be set to
     */
    void onLoadingCancelled(String url, View imageView);
}
