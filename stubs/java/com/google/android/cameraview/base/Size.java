/*
 * Stand-in for Size of Google's cameraview sample library (not served): a width and a height in
 * pixels.
 */
package com.google.android.cameraview.base;

public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
