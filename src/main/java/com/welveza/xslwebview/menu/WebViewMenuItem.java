package com.welveza.xslwebview.menu;

/**
 * One row of the web page's more-menu: an icon and a title, both resource ids.
 */
public class WebViewMenuItem {
    private final int imageId;
    private final int titleId;

    public WebViewMenuItem(int imageId, int titleId) {
        this.imageId = imageId;
        this.titleId = titleId;
    }

    public int getImageId() {
        return imageId;
    }

    public int getTitleId() {
        return titleId;
    }
}
