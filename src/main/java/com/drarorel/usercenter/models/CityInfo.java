package com.drarorel.usercenter.models;

/**
 * A city of the area dictionary, under the province parentAreaId.
 */
public class CityInfo extends BaseListModel {
    private int parentAreaId;

    public int getParentAreaId() {
        return parentAreaId;
    }

    @Override
    public int getDataType() {
        return 1;
    }
}
