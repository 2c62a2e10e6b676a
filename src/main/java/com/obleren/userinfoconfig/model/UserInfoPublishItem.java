package com.obleren.userinfoconfig.model;

/**
 * The year heading row of the publish list.
 */
public class UserInfoPublishItem {

    private String year;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
