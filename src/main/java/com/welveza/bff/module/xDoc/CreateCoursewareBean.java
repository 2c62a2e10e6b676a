/*
 * Bundles the inputs for creating a courseware: a name, the project id, a list of patient ids and
 * a template uid. Every field starts null, and the class does no validation.
 */
package com.welveza.bff.module.xDoc;

import java.util.List;

public class CreateCoursewareBean {

    private String coursewareName;
    private String projectId;
    /**
     * The setter keeps the caller's list reference itself, so later changes to that list show
     * through this bean and its toString.
     */
    private List<String> patientIds;
    private String pptTemplateUid;

    public String getCoursewareName() {
        return coursewareName;
    }

    public void setCoursewareName(String coursewareName) {
        this.coursewareName = coursewareName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public List<String> getPatientIds() {
        return patientIds;
    }

    public void setPatientIds(List<String> patientIds) {
        this.patientIds = patientIds;
    }

    public String getPptTemplateUid() {
        return pptTemplateUid;
    }

    public void setPptTemplateUid(String pptTemplateUid) {
        this.pptTemplateUid = pptTemplateUid;
    }

    @Override
    public String toString() {
        return "CreateCoursewareBean{" +
                "coursewareName='" + coursewareName + '\'' +
                ", projectId='" + projectId + '\'' +
                ", patientIds=" + patientIds +
                ", pptTemplateUid='" + pptTemplateUid + '\'' +
                '}';
    }
}
