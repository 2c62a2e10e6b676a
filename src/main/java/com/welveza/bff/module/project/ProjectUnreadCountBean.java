/*
 * Holds an unread message count for one project together with a timestamp, as plain fields with
 * getters, setters and a toString for logging.
 */
package com.welveza.bff.module.project;

public class ProjectUnreadCountBean {

    private String projectId;
    private int msgCount;
    /**
     * No unit or clock is fixed for queryTime; it stays 0 until setQueryTime is called.
     */
    private long queryTime;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    @Override
    public String toString() {
        return "ProjectUnreadCountBean{" +
                "projectId='" + projectId + '\'' +
                ", msgCount=" + msgCount +
                ", queryTime=" + queryTime +
                '}';
    }
}
