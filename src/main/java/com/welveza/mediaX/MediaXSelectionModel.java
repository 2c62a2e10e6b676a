package com.welveza.mediaX;

import android.app.Activity;
import android.content.Intent;

import com.welveza.mediaX.config.MediaXSelectionConfig;

/**
 * Options of one pick, set in a chain and handed to {@link MediaXPickActivity} by
 * {@link #forResult(int)}. Crop options go to the shared MediaXSelectionConfig that CropUtil reads.
 */
public final class MediaXSelectionModel {

    static final String EXTRA_MIME_TYPE = "mediaX.mimeType";
    static final String EXTRA_MAX = "mediaX.max";
    static final String EXTRA_MULTIPLE = "mediaX.multiple";
    static final String EXTRA_COMPRESS = "mediaX.compress";
    static final String EXTRA_COMPRESS_PATH = "mediaX.compressPath";
    static final String EXTRA_COMPRESS_MIN = "mediaX.compressMinKb";
    static final String EXTRA_VIDEO_MAX_SECONDS = "mediaX.videoMaxSeconds";

    private final Activity activity;
    private final int mimeType;
    private final MediaXSelectionConfig config = MediaXSelectionConfig.getInstance();
    private int maxSelectNum = 9;
    private int selectionMode = 2;
    private boolean compress;
    private String compressSavePath;
    private int minimumCompressSize = 100;
    private int videoMaxSecond;

    MediaXSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
        config.enableCrop = false;
        config.aspect_ratio_x = 0;
        config.aspect_ratio_y = 0;
    }

    public MediaXSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** Only maxSelectNum bounds the pick; the system picker has no lower bound. */
    public MediaXSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    /** Grid columns, rows' zoom, preview and thumbnail size belong to the picker's own list. */
    public MediaXSelectionModel imageSpanCount(int count) {
        return this;
    }

    public MediaXSelectionModel previewImage(boolean preview) {
        return this;
    }

    public MediaXSelectionModel isZoomAnim(boolean zoom) {
        return this;
    }

    public MediaXSelectionModel glideOverride(int width, int height) {
        return this;
    }

    /** The system picker offers the camera apps itself. */
    public MediaXSelectionModel isCamera(boolean camera) {
        return this;
    }

    /** 1: single, 2: multiple. */
    public MediaXSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public MediaXSelectionModel enableCrop(boolean enableCrop) {
        config.enableCrop = enableCrop;
        return this;
    }

    public MediaXSelectionModel withAspectRatio(int x, int y) {
        config.aspect_ratio_x = x;
        config.aspect_ratio_y = y;
        return this;
    }

    public MediaXSelectionModel freeStyleCropEnabled(boolean enabled) {
        config.freeStyleCropEnabled = enabled;
        return this;
    }

    public MediaXSelectionModel showCropFrame(boolean show) {
        config.showCropFrame = show;
        return this;
    }

    public MediaXSelectionModel showCropGrid(boolean show) {
        config.showCropGrid = show;
        return this;
    }

    public MediaXSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public MediaXSelectionModel compressSavePath(String path) {
        this.compressSavePath = path;
        return this;
    }

    /** Images under this size (kB) are not compressed. */
    public MediaXSelectionModel minimumCompressSize(int kb) {
        this.minimumCompressSize = kb;
        return this;
    }

    /** Compression runs on the picker's thread either way. */
    public MediaXSelectionModel synOrAsy(boolean sync) {
        return this;
    }

    /** Picked videos longer than this are left out (0: any length). */
    public MediaXSelectionModel videoMaxSecond(int seconds) {
        this.videoMaxSecond = seconds;
        return this;
    }

    public void forResult(int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MediaXPickActivity.class)
                .putExtra(EXTRA_MIME_TYPE, mimeType)
                .putExtra(EXTRA_MAX, maxSelectNum)
                .putExtra(EXTRA_MULTIPLE, selectionMode != 1)
                .putExtra(EXTRA_COMPRESS, compress)
                .putExtra(EXTRA_COMPRESS_PATH, compressSavePath)
                .putExtra(EXTRA_COMPRESS_MIN, minimumCompressSize)
                .putExtra(EXTRA_VIDEO_MAX_SECONDS, videoMaxSecond);
        activity.startActivityForResult(intent, requestCode);
    }
}
