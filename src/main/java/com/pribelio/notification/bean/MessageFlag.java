/*
 * Holds a message id and its read flag as plain ints, with setters that return the instance so
 * calls can chain.
 */
package com.pribelio.notification.bean;

public class MessageFlag {

    private int messageId;

    private int readFlag;

    public int getMessageId() {
        return messageId;
    }

    public MessageFlag setMessageId(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public MessageFlag setReadFlag(int readFlag) {
        this.readFlag = readFlag;
        return this;
    }
}
