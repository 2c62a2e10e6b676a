package com.drarorel.usercenter.models.update;

/**
 * A school entry sent to the profile service (_school): school, major and degree.
 */
public class SchoolInfo {
    private int schoolId;
    private int majorId;
    private String degree;
    private Status status = Status.VALID;

    public SchoolInfo(int schoolId, int majorId, String degree) {
        this.schoolId = schoolId;
        this.majorId = majorId;
        this.degree = degree;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
