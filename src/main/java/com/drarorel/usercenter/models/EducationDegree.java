/*
 * List model for an education degree, with a constructor that fills id and name at once and the
 * fixed type code 7.
 */
package com.drarorel.usercenter.models;

public class EducationDegree extends BaseListModel {
    public EducationDegree() {
    }

    public EducationDegree(int id, String name) {
        setId(id);
        setName(name);
    }
    @Override
    public int getDataType() {
        return 7;
    }
}
