package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;

/**
 * The JSON body of a follow-up message as sent to the server and kept as a patient's last
 * message: text, image URLs or voice URLs.
 */
public class FollowupLastMessage {
    private String content;
    private String[] images;
    private String[] voice;
    private String originalVoice;

    public static FollowupLastMessage parse(String json) {
        return JSON.parseObject(json, FollowupLastMessage.class);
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
}
