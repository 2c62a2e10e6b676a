/* STAND-IN for the Tencent push SDK (TPNS/XG, com.tencent.android.tpush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.tencent.android.tpush;

/** A pass-through message of the SDK: title, text and the app's custom content. */
public class XGPushTextMessage {
    private String title;
    private String content;
    private String customContent;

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
