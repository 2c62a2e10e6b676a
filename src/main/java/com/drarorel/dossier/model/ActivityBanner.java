package com.drarorel.dossier.model;

/**
 * One activity banner of the records list (/banner/list): its picture, what a tap opens (intent type and
 * description, which holds the link) and its id, by which a banner already seen is known.
 */
public class ActivityBanner {
    private long itemId;
    private String itemName;
    private String picUrl;
    private String intentType;
    private String description;

    public long getItemId() { return itemId; }
    public void setItemId(long itemId) { this.itemId = itemId; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
    public String getIntentType() { return intentType; }
    public void setIntentType(String intentType) { this.intentType = intentType; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
