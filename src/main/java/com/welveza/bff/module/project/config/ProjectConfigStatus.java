/*
 * Carries the result of a project configuration check: a pass flag, a list of per-item
 * ProjectConfigStatusBean entries, a time value and two text fields. It only holds values and
 * computes or checks none of them.
 */
package com.welveza.bff.module.project.config;

import java.util.List;

public class ProjectConfigStatus {

    /**
     * The accessors drop the is prefix (isPass()/setPass()), so tools that read bean properties
     * see a property named pass, while tools that read fields see isPass.
     */
    private boolean isPass;
    /**
     * Null until set; toString prints it through the list's own toString.
     */
    private List<ProjectConfigStatusBean> list;
    private long time;
    private String reminderType;
    private String introductionLink;

    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }

    public List<ProjectConfigStatusBean> getList() {
        return list;
    }

    public void setList(List<ProjectConfigStatusBean> list) {
        this.list = list;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReminderType() {
        return reminderType;
    }

    public void setReminderType(String reminderType) {
        this.reminderType = reminderType;
    }

    public String getIntroductionLink() {
        return introductionLink;
    }

    public void setIntroductionLink(String introductionLink) {
        this.introductionLink = introductionLink;
    }

    @Override
    public String toString() {
        return "ProjectConfigStatus{" +
                "isPass=" + isPass +
                ", list=" + list +
                ", time=" + time +
                ", reminderType='" + reminderType + '\'' +
                ", introductionLink='" + introductionLink + '\'' +
                '}';
    }
}
