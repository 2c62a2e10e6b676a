package com.drarorel.usercenter.models.user;

/**
 * The user's company.
 */
public class Company {
    private String companyName;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
