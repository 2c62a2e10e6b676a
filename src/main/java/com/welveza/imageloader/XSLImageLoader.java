package com.welveza.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * The app's image loader: shows images from the web, files, assets and drawables in image views,
 * with memory and disk caches. Hands the work on to Universal Image Loader.
 */
public class XSLImageLoader {

    private static final XSLImageLoader INSTANCE = new XSLImageLoader();

    private XSLImageLoader() {
    }

    public static XSLImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context, XSLImageLoaderConfiguration config) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        if (config.diskCachePath != null) {
            builder.diskCache(new UnlimitedDiskCache(config.diskCachePath));
        }
        if (config.memoryCacheSize > 0) {
            builder.memoryCacheSize(config.memoryCacheSize);
        }
        if (config.imageDownloader != null) {
            builder.imageDownloader(config.imageDownloader);
        }
        ImageLoader.getInstance().init(builder.build());
    }

    public void displayImage(ImageView imageView, String url, XSLImageDisplayOptions options, final XSLImageLoadingListener listener) {
        ImageLoadingListener uilListener = listener == null ? null : new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, failReason.getCause());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
        ImageLoader.getInstance().displayImage(url, imageView,
                options == null ? null : options.toDisplayImageOptions(), uilListener);
    }

    /** The cached file of the image at url; it exists only once the image has been loaded. */
    public File getCacheFromDisk(String url) {
        return ImageLoader.getInstance().getDiskCache().get(url);
    }

    public String getCachePathFromDisk(String url) {
        File file = getCacheFromDisk(url);
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    public void pause() {
        ImageLoader.getInstance().pause();
    }

    public void resume() {
        ImageLoader.getInstance().resume();
    }

    public void stop() {
        ImageLoader.getInstance().stop();
    }

    public void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
