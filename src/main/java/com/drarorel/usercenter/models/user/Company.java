package com.drarorel.usercenter.models.user;

import java.util.List;

/**
 * The user's company with its title and departments (first level, then second).
 */
public class Company {
    private String companyName;
    private Title title;
    private List<Department> departments;

    public Title getTitle() {
        return title;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
