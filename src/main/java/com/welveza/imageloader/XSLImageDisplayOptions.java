package com.welveza.imageloader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How one image is shown: the images while loading, on failure and for an empty URL, and whether
 * it is kept in the memory and disk caches. Carried out by Universal Image Loader.
 */
public class XSLImageDisplayOptions {

    private final DisplayImageOptions options;

    private XSLImageDisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public boolean isCacheInDisk() {
        return options.isCacheOnDisk();
    }

    DisplayImageOptions toDisplayImageOptions() {
        return options;
    }

    public static class Builder {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public Builder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder cacheInDisk(boolean cacheInDisk) {
            builder.cacheOnDisk(cacheInDisk);
            return this;
        }

        public Builder showImageOnLoading(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        /** Shown when the URL is empty. */
        public Builder showPlaceHolderImage(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        public Builder cloneFrom(XSLImageDisplayOptions options) {
            builder.cloneFrom(options.options);
            return this;
        }

        public XSLImageDisplayOptions build() {
            return new XSLImageDisplayOptions(builder.build());
        }
    }
}
