package com.welveza.imageloader;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

/**
 * Settings of XSLImageLoader: disk cache folder, memory cache size in bytes, and the downloader
 * that fetches images (e.g. one that adds request headers).
 */
public class XSLImageLoaderConfiguration {

    final File diskCachePath;
    final int memoryCacheSize;
    final ImageDownloader imageDownloader;

    private XSLImageLoaderConfiguration(Builder builder) {
        diskCachePath = builder.diskCachePath;
        memoryCacheSize = builder.memoryCacheSize;
        imageDownloader = builder.imageDownloader;
    }

    public static class Builder {
        private File diskCachePath;
        private int memoryCacheSize;
        private ImageDownloader imageDownloader;

        public Builder diskCachePath(File diskCachePath) {
            this.diskCachePath = diskCachePath;
            return this;
        }

        public Builder memoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder imageDownloader(ImageDownloader imageDownloader) {
            this.imageDownloader = imageDownloader;
            return this;
        }

        public XSLImageLoaderConfiguration build() {
            return new XSLImageLoaderConfiguration(this);
        }
    }
}
