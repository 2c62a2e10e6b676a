package com.obleren.xDesign.alert;

/** One row of a BottomIconDialog: an icon (resource or path) and a title. */
public class BottomIconBean {
    private int iconId;
    private String iconPath;
    private String title;
    private boolean enable;
    private boolean check;

    public int getIconId() {
        return iconId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isCheck() {
        return check;
    }
}
