/*
 * List model for a department that can be linked to a parent and carries a level and a leaf count.
 * from builds one from a Department, and getDataType returns this model's fixed code, 3.
 */
package com.drarorel.usercenter.models;

import com.drarorel.usercenter.models.user.Department;

public class DepartmentInfo extends BaseListModel {
    public static final int LEVEL_FIRST = 0;
    public static final int LEVEL_SECOND = 1;
    private DepartmentInfo parent;
    private int level;
    private int totalLeaves;

    /**
     * Copies only id and name, so parent stays null and level and totalLeaves stay 0. A fresh
     * result therefore reads as LEVEL_FIRST until setLevel is called.
     */
    public static DepartmentInfo from(Department department) {
        DepartmentInfo ret = new DepartmentInfo();
        ret.setId(department.getId());
        ret.setName(department.getName());
        return ret;
    }

    public int getTotalLeaves() {
        return totalLeaves;
    }

    public void setTotalLeaves(int totalLeaves) {
        this.totalLeaves = totalLeaves;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public DepartmentInfo getParent() {
        return parent;
    }

    public void setParent(DepartmentInfo parent) {
        this.parent = parent;
    }

    @Override
    public int getDataType() {
        return 3;
    }
}
