/*
 * Stand-in for CutInfo of the multi-image fork of uCrop (served uCrop 2.2.0 lacks it): one
 * cropped image, its source path and the path of the cut result.
 */
package com.yalantis.ucrop.model;

import java.io.Serializable;

public class CutInfo implements Serializable {

    private final String path;
    private final String cutPath;

    public CutInfo(String path, String cutPath) {
        this.path = path;
        this.cutPath = cutPath;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return cutPath;
    }
}
