package com.obleren.xDesign.alert;

/** One row of a TitleBottomDialog. */
public class BottomBean {
    private String title;
    private boolean check;
    private boolean enable;

    public String getTitle() {
        return title;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isEnable() {
        return enable;
    }
}
