package com.drarorel.usercenter.models;

public class CollegeInfo extends BaseListModel {
    @Override
    public int getDataType() {
        return 8;
    }
}
