/*
 * List model for a professional title that adds only the fixed type code 4.
 */
package com.drarorel.usercenter.models;

public class ProfessionalTitleInfo extends BaseListModel {
    @Override
    public int getDataType() {
        return 4;
    }
}
