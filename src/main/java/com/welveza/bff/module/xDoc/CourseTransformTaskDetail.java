/*
 * Describes one course transform task: its status string, the resulting courseware id and two
 * message texts. The four constants name the status values the code expects, but status is a plain
 * String, so any other value can still be stored.
 */
package com.welveza.bff.module.xDoc;

public class CourseTransformTaskDetail {

    public static final String COURSE_TRANSFORM_STATUS_PROCESS = "PROCESS";
    public static final String COURSE_TRANSFORM_STATUS_PENDING = "PENDING";
    public static final String COURSE_TRANSFORM_STATUS_FAILED = "FAILED";
    public static final String COURSE_TRANSFORM_STATUS_SUCCEED = "SUCCEED";

    /**
     * Compare against the COURSE_TRANSFORM_STATUS_* constants with equals, not ==, because a
     * status set from elsewhere need not be the same String instance.
     */
    private String status;
    private String coursewareId;
    private String blankPageToast;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCoursewareId() {
        return coursewareId;
    }

    public void setCoursewareId(String coursewareId) {
        this.coursewareId = coursewareId;
    }

    public String getBlankPageToast() {
        return blankPageToast;
    }

    public void setBlankPageToast(String blankPageToast) {
        this.blankPageToast = blankPageToast;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "CourseTransformTaskDetail{" +
                "status='" + status + '\'' +
                ", coursewareId='" + coursewareId + '\'' +
                ", blankPageToast='" + blankPageToast + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
