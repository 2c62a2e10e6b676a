/* STAND-IN for the Tencent push SDK (TPNS/XG, com.tencent.android.tpush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.tencent.android.tpush;

/** A notification message of the SDK: id, title, text and the app's custom content. */
public class XGPushClickedResult {
    /** The action of a tap on the notification (a notification cleared away has another). */
    public static final int NOTIFACTION_CLICKED_TYPE = 0;

    private int actionType;
    private long msgId;
    private String title;
    private String content;
    private String customContent;

    public int getActionType() {
        return actionType;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
