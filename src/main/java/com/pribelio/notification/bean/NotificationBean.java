/*
 * Holds one notification: its id, display style, read state, category, priority, creation time and
 * a show flag, plus a nested ContentBean with its texts, images, action link and button-like
 * components. Every setter returns the instance, so a bean can be built in one chained expression.
 * The only logic is storage; NotificationPresenter reads messageTagId to route live notifications
 * to the matching list.
 */
package com.pribelio.notification.bean;

import java.util.List;

public class NotificationBean {

    /**
     * Values for styleId, four distinct ints from 0 to 3.
     */
    public final static int NOTIFICATION_STYLE_ID_TEXT = 0;
    public final static int NOTIFICATION_STYLE_ID_PIC = 1;
    public final static int NOTIFICATION_STYLE_ID_FOLLOW = 2;
    public final static int NOTIFICATION_STYLE_ID_OPERATE = 3;
    /**
     * The two values readFlag takes; anything else stored there matches neither constant.
     */
    public final static int NOTIFICATION_READ_FLAG = 1;
    public final static int NOTIFICATION_UNREAD_FLAG = 0;

    private long id;

    private int styleId;// 消息样式Id

    private int readFlag;// 0 未读 1 已读

    /**
     * NotificationPresenter compares this with its own tag, so a live notification with another
     * value never reaches that list.
     */
    private long messageTagId;// 消息类别

    private int priority;

    private ContentBean content;

    private long createdTimestamp;

    /**
     * A plain flag with no logic attached here; it defaults to false until setShowFlag is called.
     */
    private boolean isShowFlag;

    public long getId() {
        return id;
    }

    /**
     * Fluent setter: it returns this, like every setter in these beans.
     */
    public NotificationBean setId(long id) {
        this.id = id;
        return this;
    }

    public int getStyleId() {
        return styleId;
    }

    public NotificationBean setStyleId(int styleId) {
        this.styleId = styleId;
        return this;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public NotificationBean setReadFlag(int readFlag) {
        this.readFlag = readFlag;
        return this;
    }

    public long getMessageTagId() {
        return messageTagId;
    }

    public NotificationBean setMessageTagId(long messageTagId) {
        this.messageTagId = messageTagId;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public NotificationBean setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public ContentBean getContent() {
        return content;
    }

    public NotificationBean setContent(ContentBean content) {
        this.content = content;
        return this;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public boolean isShowFlag() {
        return isShowFlag;
    }

    public NotificationBean setShowFlag(boolean showFlag) {
        isShowFlag = showFlag;
        return this;
    }


    public NotificationBean setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
        return this;
    }


    /**
     * The displayed body of a notification; every field is a string except components, and any of
     * them may be null when never set.
     */
    public static class ContentBean {

        private String title;

        private String subTitle;

        private String description;

        private String icon;

        private String image;

        private String actionUri;

        private String popupImage;

        /**
         * Holds the list reference as given, so changes the caller makes to that list later are
         * seen here too.
         */
        private List<ComponentsBean> components;

        public String getTitle() {
            return title;
        }

        public ContentBean setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public ContentBean setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public ContentBean setDescription(String description) {
            this.description = description;
            return this;
        }

        public String getIcon() {
            return icon;
        }

        public ContentBean setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public String getImage() {
            return image;
        }

        public ContentBean setImage(String image) {
            this.image = image;
            return this;
        }

        public String getActionUri() {
            return actionUri;
        }

        public ContentBean setActionUri(String actionUri) {
            this.actionUri = actionUri;
            return this;
        }

        public String getPopupImage() {
            return popupImage;
        }

        public ContentBean setPopupImage(String popupImage) {
            this.popupImage = popupImage;
            return this;
        }

        public List<ComponentsBean> getComponents() {
            return components;
        }

        public ContentBean setComponents(List<ComponentsBean> components) {
            this.components = components;
            return this;
        }

        /**
         * One component of the content, with a numeric id, a label, a separate readLabel and a
         * url.
         */
        public static class ComponentsBean {

            private int id;

            private String label;

            private String readLabel;

            private String url;

            public int getId() {
                return id;
            }

            public ComponentsBean setId(int id) {
                this.id = id;
                return this;
            }

            public String getLabel() {
                return label;
            }

            public ComponentsBean setLabel(String label) {
                this.label = label;
                return this;
            }

            public String getReadLabel() {
                return readLabel;
            }

            public ComponentsBean setReadLabel(String readLabel) {
                this.readLabel = readLabel;
                return this;
            }

            public String getUrl() {
                return url;
            }

            public ComponentsBean setUrl(String url) {
                this.url = url;
                return this;
            }
        }
    }
}
