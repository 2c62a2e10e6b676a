/*
 * Model with two int role constants (100 and 200) that overrides BaseListModel to report data type
 * 5 from getDataType.
 */
package com.drarorel.usercenter.models;

import com.welveza.zeus.Hack;

public class RoleInfo extends BaseListModel {
    public static final int STUDENT=100;
    public static final int DOCTOR=200;

    public RoleInfo() {
        Class<Hack> c = Hack.class;
    }

    @Override
    public int getDataType() {
        return 5;
    }
}
