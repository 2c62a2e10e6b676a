package com.drarorel.usercenter.models.update;

/**
 * A hospital entry sent to the profile service (_hospital): hospital, department and title ids.
 */
public class HospitalInfo {
    private int hospitalId;
    private int departmentId;
    private int titleId;
    private Status status = Status.VALID;

    public HospitalInfo() {
    }

    public HospitalInfo(int hospitalId, int departmentId, int titleId) {
        this.hospitalId = hospitalId;
        this.departmentId = departmentId;
        this.titleId = titleId;
    }

    public int getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(int hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
