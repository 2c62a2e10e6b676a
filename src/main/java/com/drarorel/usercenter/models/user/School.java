package com.drarorel.usercenter.models.user;

/**
 * The user's school with major and degree.
 */
public class School {
    private int schoolId;
    private String schoolName;
    private Major major;
    private Degree degree;

    public int getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public Major getMajor() {
        return major;
    }

    public Degree getDegree() {
        return degree;
    }
}
