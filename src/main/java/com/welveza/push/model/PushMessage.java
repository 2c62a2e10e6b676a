package com.welveza.push.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One push message, whatever vendor delivered it: id, title, description and the custom content
 * (a JSON text that PushNavigation routes by). The trace id that the server puts into the content
 * is read from it for the arrival and click events.
 */
public class PushMessage {

    private String id;
    private String title;
    private String description;
    private String content;

    public static PushMessage parseFromMiPushMessage(MiPushMessage miPushMessage) {
        PushMessage message = new PushMessage();
        if (miPushMessage != null) {
            message.id = miPushMessage.getMessageId();
            message.title = miPushMessage.getTitle();
            message.description = miPushMessage.getDescription();
            message.content = miPushMessage.getContent();
        }
        return message;
    }

    public static PushMessage parseFromXGPushMessage(XGPushClickedResult result) {
        PushMessage message = new PushMessage();
        if (result != null) {
            message.id = String.valueOf(result.getMsgId());
            message.title = result.getTitle();
            message.description = result.getContent();
            message.content = result.getCustomContent();
        }
        return message;
    }

    public static PushMessage parseFromXGPushMessage(XGPushShowedResult result) {
        PushMessage message = new PushMessage();
        if (result != null) {
            message.id = String.valueOf(result.getMsgId());
            message.title = result.getTitle();
            message.description = result.getContent();
            message.content = result.getCustomContent();
        }
        return message;
    }

    public static PushMessage parseFromXGPushMessage(XGPushTextMessage textMessage) {
        PushMessage message = new PushMessage();
        if (textMessage != null) {
            message.title = textMessage.getTitle();
            message.description = textMessage.getContent();
            message.content = textMessage.getCustomContent();
        }
        return message;
    }

    /**
     * Reads the Title, Description and Content columns of every row (PushDao's table).
     */
    public static ArrayList<PushMessage> toPushMessageList(Cursor cursor) {
        ArrayList<PushMessage> messages = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            PushMessage message = new PushMessage();
            message.title = cursor.getString(cursor.getColumnIndexOrThrow("Title"));
            message.description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
            message.content = cursor.getString(cursor.getColumnIndexOrThrow("Content"));
            messages.add(message);
        }
        return messages;
    }

    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Description", description);
        values.put("Content", content);
        return values;
    }

    public String getId() {
        return id;
    }

    /**
     * The "push_trace_id" of the JSON content, or "" when there is none.
     */
    public String getPushTraceId() {
        try {
            return content == null ? "" : new JSONObject(content).optString("push_trace_id", "");
        } catch (Exception e) {
            return "";
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
