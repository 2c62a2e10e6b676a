package com.drarorel.usercenter.models;

/**
 * An entry of the pickers' lists (province, city, hospital, department, title, role, major,
 * degree, college): id, name and whether it is checked. getDataType tells the kind: 0 province,
 * 1 city, 2 hospital, 3 department, 4 title, 5 role, 6 major, 7 degree, 8 college.
 */
public abstract class BaseListModel {
    private int id;
    private String name;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public abstract int getDataType();
}
