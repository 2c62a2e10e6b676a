package com.drarorel.dossier.followup.domain;

import java.util.Objects;

/**
 * One row of the follow-up chat list. {@code type} picks the row layout: 0 tip, 1-3 patient text,
 * image, audio, 4-6 doctor text, image, audio, 7/10 patient link or form, 8/11 doctor link or form,
 * 12 patient image link, 13 medication. Two items of the same message are equal.
 */
public class ChatItem {
    private int type;
    private String time;
    private String name;
    private String messageId;
    private String patientId;
    private String icon;
    private String text;
    private CharSequence spannableText;
    private String image;
    private String audio;
    private String originalAudio;
    private String link;
    private String linkImage;
    private String tips;
    private QLKMedicationResult medicationResult;
    private String optionName;
    private boolean isPlaying;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public CharSequence getSpannableText() {
        return spannableText;
    }

    public void setSpannableText(CharSequence spannableText) {
        this.spannableText = spannableText;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getOriginalAudio() {
        return originalAudio;
    }

    public void setOriginalAudio(String originalAudio) {
        this.originalAudio = originalAudio;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkImage() {
        return linkImage;
    }

    public void setLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public QLKMedicationResult getMedicationResult() {
        return medicationResult;
    }

    public void setMedicationResult(QLKMedicationResult medicationResult) {
        this.medicationResult = medicationResult;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatItem)) {
            return false;
        }
        ChatItem other = (ChatItem) o;
        return type == other.type && messageId != null && messageId.equals(other.messageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, messageId);
    }
}
