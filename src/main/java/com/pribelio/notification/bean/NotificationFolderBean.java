/*
 * Describes one notification category as a folder: its id, name, icon, a summary of its latest
 * message and an unread count. The constants are fixed category ids, and the nested
 * LastMessageSummaryBean pairs a text with a timestamp. The setters return the instance for
 * chaining, and there is no other logic.
 */
package com.pribelio.notification.bean;

public class NotificationFolderBean {
    /**
     * Fixed category ids 1 to 6, typed long like id so they compare with it directly.
     */
    public final static long NOTIFICATION_FOLDER_CASE = 1;
    public final static long NOTIFICATION_FOLDER_FOLLOW = 2;
    public final static long NOTIFICATION_FOLDER_PROJECT = 3;
    public final static long NOTIFICATION_FOLDER_WALLET = 4;
    public final static long NOTIFICATION_FOLDER_INTELLIGENT = 5;
    public final static long NOTIFICATION_FOLDER_SYSTEM = 6;

    private long id;// 消息类型 id

    private String name; // 消息类型名称

    private String icon; // 消息类型图标

    /**
     * Null until set, so a reader must check it before using the summary text or time.
     */
    private LastMessageSummaryBean lastMessageSummary;

    /**
     * Unread count for the category as a plain int; nothing here stops it from being set negative.
     */
    private int unreadTotal;

    public long getId() {
        return id;
    }

    public NotificationFolderBean setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public NotificationFolderBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public NotificationFolderBean setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public LastMessageSummaryBean getLastMessageSummary() {
        return lastMessageSummary;
    }

    public NotificationFolderBean setLastMessageSummary(LastMessageSummaryBean lastMessageSummary) {
        this.lastMessageSummary = lastMessageSummary;
        return this;
    }

    public int getUnreadTotal() {
        return unreadTotal;
    }

    public NotificationFolderBean setUnreadTotal(int unreadTotal) {
        this.unreadTotal = unreadTotal;
        return this;
    }


    /**
     * Latest message of the category, reduced to its text and creation timestamp.
     */
    public static class LastMessageSummaryBean {
        private String text; // 消息类型描述

        private long createdTimestamp;


        public String getText() {
            return text;
        }

        public LastMessageSummaryBean setText(String text) {
            this.text = text;
            return this;
        }

        public long getCreatedTimestamp() {
            return createdTimestamp;
        }

        public LastMessageSummaryBean setCreatedTimestamp(long createdTimestamp) {
            this.createdTimestamp = createdTimestamp;
            return this;
        }
    }
}
