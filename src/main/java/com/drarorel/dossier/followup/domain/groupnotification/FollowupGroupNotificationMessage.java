package com.drarorel.dossier.followup.domain.groupnotification;

import com.drarorel.dossier.followup.domain.Link;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of one group notification: text, image URLs, voice URLs or a link. The lists are
 * never null, so a message can be tested by their sizes.
 */
public class FollowupGroupNotificationMessage {
    private String content;
    private List<String> images = new ArrayList<>();
    private List<String> voice = new ArrayList<>();
    private Link link;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getVoice() {
        return voice;
    }

    public void setVoice(List<String> voice) {
        this.voice = voice;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }
}
