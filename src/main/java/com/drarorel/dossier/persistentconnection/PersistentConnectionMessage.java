package com.drarorel.dossier.persistentconnection;

/** One message of the persistent connection: its type (sync, follow-up, notice ...) and its JSON text. */
public class PersistentConnectionMessage {

    private int messageType;
    private String messageContent;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }
}
