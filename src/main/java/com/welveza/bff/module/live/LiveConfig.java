/*
 * Holds live-session options: three display switches for the viewing side, a minimum live
 * duration, and limits on how many days ahead and between which times a session may be set. Values
 * are only stored and returned. No method here compares times or enforces the limits, and toString
 * renders all seven fields for logs.
 */
package com.welveza.bff.module.live;

public class LiveConfig {
    private boolean totalViewedTime;//学生端视频播放时显示总的观看过该课程的时长
    private boolean realTimeViewingUsers;//学生端视频播放时显示正在观看课程的学生数
    private boolean audienceList;//true查看观众列表
    /**
     * The unit is not fixed by this class; an unset value reads as 0.
     */
    private long liveMinDuration;//开课必须达到此时间
    /**
     * 0 when absent, since the field is primitive.
     */
    private int  restrictDelayDays; //限制提前的天数
    /**
     * Start and end are kept as raw strings in whatever format the source supplies; null stays
     * null and toString prints it as the text null.
     */
    private String restrictStartTime ;//限制开始时间
    private String restrictEndTime ;//限制结束时间

    public boolean isTotalViewedTime() {
        return totalViewedTime;
    }

    public void setTotalViewedTime(boolean totalViewedTime) {
        this.totalViewedTime = totalViewedTime;
    }

    public boolean isRealTimeViewingUsers() {
        return realTimeViewingUsers;
    }

    public void setRealTimeViewingUsers(boolean realTimeViewingUsers) {
        this.realTimeViewingUsers = realTimeViewingUsers;
    }

    public boolean isAudienceList() {
        return audienceList;
    }

    public void setAudienceList(boolean audienceList) {
        this.audienceList = audienceList;
    }

    public long getLiveMinDuration() {
        return liveMinDuration;
    }

    public void setLiveMinDuration(long liveMinDuration) {
        this.liveMinDuration = liveMinDuration;
    }

    public int getRestrictDelayDays() {
        return restrictDelayDays;
    }

    public void setRestrictDelayDays(int restrictDelayDays) {
        this.restrictDelayDays = restrictDelayDays;
    }

    public String getRestrictStartTime() {
        return restrictStartTime;
    }

    public void setRestrictStartTime(String restrictStartTime) {
        this.restrictStartTime = restrictStartTime;
    }

    public String getRestrictEndTime() {
        return restrictEndTime;
    }

    public void setRestrictEndTime(String restrictEndTime) {
        this.restrictEndTime = restrictEndTime;
    }

    @Override
    public String toString() {
        return "LiveConfig{" +
                "totalViewedTime=" + totalViewedTime +
                ", realTimeViewingUsers=" + realTimeViewingUsers +
                ", audienceList=" + audienceList +
                ", liveMinDuration=" + liveMinDuration +
                ", restrictDelayDays=" + restrictDelayDays +
                ", restrictStartTime='" + restrictStartTime + '\'' +
                ", restrictEndTime='" + restrictEndTime + '\'' +
                '}';
    }
}
