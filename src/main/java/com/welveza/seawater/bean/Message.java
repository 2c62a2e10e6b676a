package com.welveza.seawater.bean;

import com.google.gson.JsonObject;

/**
 * One line of the loopback relay between a client app and SeaWaterService, as JSON: the event
 * (Constants.EVENT_*) and data {topic, data {meta {messageId, bizType}, body}}. A reconnect carries
 * the user id and token in meta.
 */
public class Message {

    private String event;
    private DataBeanX data = new DataBeanX();

    public Message() {
    }

    public Message(String topic) {
        data.setTopic(topic);
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private String topic;
        private DataBean data = new DataBean();

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private MetaBean meta = new MetaBean();
            private JsonObject body;

            public MetaBean getMeta() {
                return meta;
            }

            public JsonObject getBody() {
                return body;
            }

            public void setBody(JsonObject body) {
                this.body = body;
            }

            public static class MetaBean {
                private int messageId;
                private String bizType;

                public int getMessageId() {
                    return messageId;
                }

                public void setMessageId(int messageId) {
                    this.messageId = messageId;
                }

                public String getBizType() {
                    return bizType;
                }

                public void setBizType(String bizType) {
                    this.bizType = bizType;
                }
            }
        }
    }
}
