package com.drarorel.dossier.followup.domain.groupnotification;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * A recipient of a group notification (patient id and name). An instance made by
 * {@link #getFollowupPatientInfo(List)} also carries the whole recipient list, which is how the
 * list travels between the group-notification screens through MemoryStore.
 */
public class FollowupGroupNotificationPatientInfo {
    private int patientId;
    private String patientName;
    private List<FollowupGroupNotificationPatientInfo> followupGroupNotificationPatientInfoList = new ArrayList<>();

    public static FollowupGroupNotificationPatientInfo getFollowupPatientInfo(List<FollowupGroupNotificationPatientInfo> patients) {
        FollowupGroupNotificationPatientInfo info = new FollowupGroupNotificationPatientInfo();
        info.setFollowupGroupNotificationPatientInfoList(patients == null
                ? new ArrayList<FollowupGroupNotificationPatientInfo>() : new ArrayList<>(patients));
        return info;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    @JSONField(serialize = false, deserialize = false)
    public List<FollowupGroupNotificationPatientInfo> getFollowupGroupNotificationPatientInfoList() {
        return followupGroupNotificationPatientInfoList;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setFollowupGroupNotificationPatientInfoList(List<FollowupGroupNotificationPatientInfo> list) {
        this.followupGroupNotificationPatientInfoList = list;
    }
}
