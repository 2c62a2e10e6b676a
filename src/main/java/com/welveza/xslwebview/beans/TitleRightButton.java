package com.welveza.xslwebview.beans;

/**
 * A title-bar button that the page asks for: its text, text colour, image and the JS function
 * that a click calls.
 */
public class TitleRightButton {
    private String title;
    private String titleColor;
    private String imageTag;
    private String click;

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getImageTag() {
        return imageTag;
    }

    public String getClick() {
        return click;
    }
}
