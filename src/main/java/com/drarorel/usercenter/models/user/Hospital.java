package com.drarorel.usercenter.models.user;

import java.util.List;

/**
 * The user's hospital with departments (first level, then second) and title.
 */
public class Hospital {
    private int hospitalId;
    private String hospitalName;
    private Title title;
    private List<Department> departments;

    public int getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public Title getTitle() {
        return title;
    }

    public List<Department> getDepartments() {
        return departments;
    }
}
