package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.util.StringUtils;

/**
 * The parsed JSON content of one chat message: the body of a follow-up message (text, images,
 * voice) and also a system message, a link or a medication recommendation.
 */
public class ChatLeaveMessageContent extends FollowupLastMessage {
    private String message;
    private Link link;
    private QLKMedicationResult medication;

    /**
     * Blank or unparsable content gives an empty object, so the getters of callers stay safe.
     */
    public static ChatLeaveMessageContent parse(String json) {
        if (StringUtils.isBlank(json)) {
            return new ChatLeaveMessageContent();
        }
        try {
            ChatLeaveMessageContent content = JSON.parseObject(json, ChatLeaveMessageContent.class);
            return content == null ? new ChatLeaveMessageContent() : content;
        } catch (Exception e) {
            ChatLeaveMessageContent content = new ChatLeaveMessageContent();
            content.setContent(json);
            return content;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public QLKMedicationResult getMedication() {
        return medication;
    }

    public void setMedication(QLKMedicationResult medication) {
        this.medication = medication;
    }
}
