/*
 * Represents a replay lookup result: review state and reason, project and room identity, cover
 * image, a colour styling block for a status tip, and the list of replay entries. Values pass
 * straight through setters and getters. toString nests the TipColor text and the list's own
 * toString output.
 */
package com.welveza.bff.module.live;

import java.util.List;

public class LivePlaybackResult {

    /**
     * Only PASS is named here; any other value, including null, is simply stored, and the class
     * does not interpret it.
     */
    private String reviewStatus; //string      审核状态，PASS 审核通过
    private String replayReason;//string      审核失败原因
    private String projectId ;//string      项目id
    private String roomName ;//string      房间名称
    private String coverUrl ;//string      封面图
    /**
     * Null unless set, in which case toString prints tipColor=null.
     */
    private TipColor tipColor;
    /**
     * The list is stored by reference, so changes made through the getter's result show up in this
     * object.
     */
    private List<LivePlaybackBean> list;


    public String getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getReplayReason() {
        return replayReason;
    }

    public void setReplayReason(String replayReason) {
        this.replayReason = replayReason;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public TipColor getTipColor() {
        return tipColor;
    }

    public void setTipColor(TipColor tipColor) {
        this.tipColor = tipColor;
    }

    public List<LivePlaybackBean> getList() {
        return list;
    }

    public void setList(List<LivePlaybackBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "LivePlaybackResult{" +
                "reviewStatus='" + reviewStatus + '\'' +
                ", replayReason='" + replayReason + '\'' +
                ", projectId='" + projectId + '\'' +
                ", roomName='" + roomName + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", tipColor=" + tipColor +
                ", list=" + list +
                '}';
    }

    /**
     * Inner non-static class, so every TipColor instance is tied to an enclosing
     * LivePlaybackResult and must be created through one rather than with a bare new TipColor().
     */
    public class TipColor{
        /**
         * Colours are kept as strings exactly as received; no parsing into colour values happens
         * here.
         */
        private String color;
        private String bgColor;
        private String description;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getBgColor() {
            return bgColor;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return "TipColor{" +
                    "color='" + color + '\'' +
                    ", bgColor='" + bgColor + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}
