package com.welveza.mediaX.entity;

import android.net.Uri;

import java.io.Serializable;

/**
 * One picked or captured media file.
 */
public class LocalMedia implements Serializable {

    private String path;
    private String pictureType;
    private boolean cut;
    private String cutPath;
    private String compressPath;
    private String uri;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    /** The picked URI; a file URI of the path when none was kept. */
    public Uri getUri() {
        return uri != null ? Uri.parse(uri) : Uri.fromFile(new java.io.File(path));
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }

    /** Length of a video in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The file to show: the cropped one when the picture was cut, else the compressed one when
     * there is one, else the original.
     */
    public String getDisplayPath() {
        if (cut && cutPath != null && !cutPath.isEmpty()) {
            return cutPath;
        }
        if (compressPath != null && !compressPath.isEmpty()) {
            return compressPath;
        }
        return path;
    }
}
