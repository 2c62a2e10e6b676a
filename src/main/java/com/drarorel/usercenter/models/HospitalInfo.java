package com.drarorel.usercenter.models;

/**
 * A hospital of the dictionary; isRegisted tells whether the user registered it.
 */
public class HospitalInfo extends BaseListModel {
    private boolean isRegisted;

    public boolean isRegisted() {
        return isRegisted;
    }

    public void setIsRegisted(boolean isRegisted) {
        this.isRegisted = isRegisted;
    }

    @Override
    public int getDataType() {
        return 2;
    }
}
