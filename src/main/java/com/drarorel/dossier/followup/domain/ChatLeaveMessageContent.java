package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.util.StringUtils;

/**
 * The parsed JSON content of one chat message: text, images, voice, a system message, a link or
 * a medication recommendation.
 */
public class ChatLeaveMessageContent {
    private String content;
    private String[] images;
    private String[] voice;
    private String originalVoice;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String[] getVoice() {
        return voice;
    }

    public void setVoice(String[] voice) {
        this.voice = voice;
    }

    public String getOriginalVoice() {
        return originalVoice;
    }

    public void setOriginalVoice(String originalVoice) {
        this.originalVoice = originalVoice;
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
