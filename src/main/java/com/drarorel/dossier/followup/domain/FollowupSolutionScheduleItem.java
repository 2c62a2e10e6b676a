package com.drarorel.dossier.followup.domain;

/**
 * One task of a patient's solution execution schedule: content, send time, stage and send status
 * (0 not sent, 1 sent, 2 failed, 3 cancelled).
 */
public class FollowupSolutionScheduleItem {
    private int id;
    private int stage;
    private String contentName;
    private String sendTime;
    private int sendStatus;

    /**
     * The schedule of the demo patient, read from the bundled demo data.
     */
    public static java.util.List<FollowupSolutionScheduleItem> forDemo() {
        FollowupSolutionScheduleListJsonMessage message =
                FollowupSolutionScheduleListJsonMessage.parse(FollowupSolutionScheduleListJsonMessage.forDemo());
        return message == null || message.getObj() == null
                ? new java.util.ArrayList<FollowupSolutionScheduleItem>() : message.getObj();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }
}
