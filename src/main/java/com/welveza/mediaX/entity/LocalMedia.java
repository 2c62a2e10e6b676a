package com.welveza.mediaX.entity;

import java.io.Serializable;

/**
 * One picked or captured media file.
 */
public class LocalMedia implements Serializable {

    private String path;
    private String pictureType;
    private boolean cut;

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
}
