package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.drarorel.dossier.util.StringUtils;

/**
 * One message of a feedback conversation: who sent it and when, and its content as the JSON of a
 * {@link ChatLeaveMessageContent}, from which the text, image, audio, link and system message are
 * read.
 */
public class ChatLeaveMessage {
    private String ID;
    private String createTime;
    private String fromUserName;
    private String fromUserType;
    private String headURL;
    private String content;

    @JSONField(name = "ID")
    public String getID() {
        return ID;
    }

    @JSONField(name = "ID")
    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserType() {
        return fromUserType;
    }

    public void setFromUserType(String fromUserType) {
        this.fromUserType = fromUserType;
    }

    @JSONField(name = "headURL")
    public String getHeadURL() {
        return headURL;
    }

    @JSONField(name = "headURL")
    public void setHeadURL(String headURL) {
        this.headURL = headURL;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private ChatLeaveMessageContent parsedContent() {
        return ChatLeaveMessageContent.parse(content);
    }

    @JSONField(serialize = false)
    public String getFeedBackText() {
        return parsedContent().getContent();
    }

    @JSONField(serialize = false)
    public String getImageUrl() {
        String[] images = parsedContent().getImages();
        return StringUtils.isNotBlankArray(images) ? images[0] : StringUtils.EMPTY_STRING;
    }

    @JSONField(serialize = false)
    public String getAudioUrl() {
        String[] voice = parsedContent().getVoice();
        return StringUtils.isNotBlankArray(voice) ? voice[0] : StringUtils.EMPTY_STRING;
    }

    @JSONField(serialize = false)
    public String getMessage() {
        return parsedContent().getMessage();
    }

    @JSONField(serialize = false)
    public String getLinkTitle() {
        Link link = parsedContent().getLink();
        return link == null ? StringUtils.EMPTY_STRING : link.getTitle();
    }

    @JSONField(serialize = false)
    public String getLinkUrl() {
        Link link = parsedContent().getLink();
        return link == null ? StringUtils.EMPTY_STRING : link.getUrl();
    }
}
