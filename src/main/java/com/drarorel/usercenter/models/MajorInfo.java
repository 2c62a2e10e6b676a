/*
 * List model for a major that adds only the fixed type code 6.
 */
package com.drarorel.usercenter.models;

public class MajorInfo extends BaseListModel {
    @Override
    public int getDataType() {
        return 6;
    }
}
