/*
 * List model for a province that adds only the fixed type code 0.
 */
package com.drarorel.usercenter.models;

public class ProvinceInfo extends BaseListModel {
    @Override
    public int getDataType() {
        return 0;
    }
}
