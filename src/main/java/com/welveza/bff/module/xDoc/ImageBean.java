/*
 * Describes one slide image by its index and url, with a flag that marks an empty slide.
 */
package com.welveza.bff.module.xDoc;

public class ImageBean {

    /**
     * The index is a String, not a number, so sorting by it as text would put "10" before "2".
     */
    private String index;
    private String url;
    private boolean emptySlide;

    /**
     * Leaves index and url null and emptySlide false.
     */
    public ImageBean() {}

    public ImageBean(String index, String url, boolean emptySlide) {
        this.index = index;
        this.url = url;
        this.emptySlide = emptySlide;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEmptySlide() {
        return emptySlide;
    }

    public void setEmptySlide(boolean emptySlide) {
        this.emptySlide = emptySlide;
    }

    @Override
    public String toString() {
        return "ImageBean{" +
                "index='" + index + '\'' +
                ", url='" + url + '\'' +
                ", emptySlide=" + emptySlide +
                '}';
    }
}
