package com.obleren.userinfoconfig.model;

/**
 * A category tab of the collect / history lists: name is the type sent back in the list paths, desc
 * the label shown; select marks the chosen tab.
 */
public class UserInfoType {

    private String name;
    private String desc;
    private boolean select;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
