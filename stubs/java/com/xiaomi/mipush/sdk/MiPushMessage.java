/* STAND-IN for the Xiaomi push SDK (com.xiaomi.mipush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A message of the SDK (handed on in an intent): id, title, description and the app's content. */
public class MiPushMessage implements Serializable {
    private String messageId;
    private String title;
    private String description;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }
}
