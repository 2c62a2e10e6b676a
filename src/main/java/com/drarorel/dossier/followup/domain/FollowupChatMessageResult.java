/*
 * One chat message, built either from a database Cursor row or by fastjson, and written back
 * through asContentValues. Its content string is parsed lazily into a ChatLeaveMessageContent,
 * which the accessors read for text, voice, image, message and link parts. Those accessors return
 * an empty string or 0 when a part is absent. toList and toListReverse collect cursor rows into a
 * FollowupChatMessageObj, of which only the message list is set.
 */
package com.drarorel.dossier.followup.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class FollowupChatMessageResult {
    private String id;
    private String fromSource;
    // 来源名称
    private String fromUserName;
    private String fromUserType;
    // 消息内容
    private String content;
    // 时间
    private String createTime;
    /**
     * Neither the cursor mapping nor asContentValues touches this, so it is only set by fastjson
     * or the setter.
     */
    private int sourceType;
    private String fromUser;
    private String userId;
    private String patientGroupId;
    // 留言的详情
    private ChatLeaveMessageContent leaveMessageContent;

    /**
     * 将Cursor转为List对象.
     *
     * @param cursor 从数据库中返回的结果集
     * @return FollowupChatMessageObj
     */
    public static FollowupChatMessageObj toList(Cursor cursor) {
        FollowupChatMessageObj obj = new FollowupChatMessageObj();
        List<FollowupChatMessageResult> list = new ArrayList<FollowupChatMessageResult>();
        // Reads from the cursor's current position to the end and leaves the cursor open, so the
        // caller owns closing it.
        while (cursor.moveToNext()) {
            FollowupChatMessageResult messageResult = FollowupChatMessageResult.from(cursor);
            list.add(messageResult);
        }
        obj.setMessageBody(list);
        return obj;
    }

    public static FollowupChatMessageObj toListReverse(Cursor cursor) {
        FollowupChatMessageObj obj = new FollowupChatMessageObj();
        List<FollowupChatMessageResult> list = new ArrayList<FollowupChatMessageResult>();
        while (cursor.moveToNext()) {
            FollowupChatMessageResult messageResult = FollowupChatMessageResult.from(cursor);
            list.add(messageResult);
        }
        // Guava's Lists.reverse gives a reversed view of the list. For example, rows A, B and C
        // become C, B and A.
        obj.setMessageBody(Lists.reverse(list));
        return obj;
    }

    /**
     * Reads seven columns only, so PatientId, UserId and IsImage, which asContentValues writes,
     * are not restored, and patientGroupId, userId and sourceType keep their defaults.
     */
    private static FollowupChatMessageResult from(Cursor cursor) {
        FollowupChatMessageResult result = new FollowupChatMessageResult();
        result.setId(DatabaseUtil.stringValue(cursor, "Id"));
        result.setContent(DatabaseUtil.stringValue(cursor, "Content"));
        result.setCreateTime(DatabaseUtil.stringValue(cursor, "CreateTime"));
        result.setFromSource(DatabaseUtil.stringValue(cursor, "FromSource"));
        result.setFromUser(DatabaseUtil.stringValue(cursor, "FromUser"));
        result.setFromUserName(DatabaseUtil.stringValue(cursor, "FromUserName"));
        result.setFromUserType(DatabaseUtil.stringValue(cursor, "FromUserType"));
        return result;
    }

    /**
     * On any parse failure it returns an empty instance rather than null, so callers get no null
     * but may get all-null fields.
     */
    public static FollowupChatMessageResult parse(String json) {
        try {
            return JSON.parseObject(json, FollowupChatMessageResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new FollowupChatMessageResult();

    }

    /**
     * PatientId comes from obj and UserId from the argument, not this.userId. Calling getImageUrl
     * here triggers the lazy parse of content.
     */
    public ContentValues asContentValues(FollowupChatMessageObj obj, String userId) {
        ContentValues values = new ContentValues();
        values.put("Id", id);
        values.put("CreateTime", createTime);
        values.put("FromSource", fromSource);
        values.put("FromUser", fromUser);
        values.put("FromUserName", fromUserName);
        values.put("FromUserType", fromUserType);
        values.put("Content", content);
        values.put("PatientId", obj.getPatientId());
        values.put("UserId", userId);
        if (StringUtils.isNotBlank(getImageUrl())) {
            // IsImage is put only when there is an image URL; otherwise the column is left out of
            // the values entirely.
            values.put("IsImage", 1);
        }
        return values;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserType() {
        return fromUserType;
    }

    public void setFromUserType(String fromUserType) {
        this.fromUserType = fromUserType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientGroupId() {
        return this.patientGroupId;
    }

    public void setPatientGroupId(String patientGroupId) {
        this.patientGroupId = patientGroupId;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ChatLeaveMessageContent getChatLeaveMessageContent() {
        if (this.leaveMessageContent == null) {
            this.leaveMessageContent = ChatLeaveMessageContent.parse(this.content);
        }
        return this.leaveMessageContent;
    }

    public QLKMedicationResult getMedication() {
        return this.getChatLeaveMessageContent().getMedication();
    }

    public String getTxt() {
        return this.getChatLeaveMessageContent().getContent();
    }

    public String getAudioUrl() {
        String[] voice = this.getChatLeaveMessageContent().getVoice();
        // Only the first voice entry is used; the rest are ignored.
        return StringUtils.isNotBlankArray(voice) ? voice[0] : StringUtils.EMPTY_STRING;
    }
    public String getOriginalAudioUrl() {
        String voice = this.getChatLeaveMessageContent().getOriginalVoice();
        return !StringUtils.isBlank(voice)? voice:StringUtils.EMPTY_STRING;
    }

    public String getImageUrl() {
        String[] images = this.getChatLeaveMessageContent().getImages();
        // Takes the first image and strips backslashes, so "a\/b.jpg" becomes "a/b.jpg".
        return StringUtils.isNotBlankArray(images) ? images[0].replace("\\", "") : StringUtils.EMPTY_STRING;
    }

    public String getMessage() {
        // The second call reuses the cached parse, so content is parsed once.
        return this.getChatLeaveMessageContent().getMessage() == null ? StringUtils.EMPTY_STRING : this.getChatLeaveMessageContent()
                .getMessage();
    }

    /**
     * Each link accessor gives an empty string when there is no link. Otherwise it returns the
     * link's value, which may itself be null.
     */
    public String getLinkTitle() {
        return this.getChatLeaveMessageContent().getLink() == null ? StringUtils.EMPTY_STRING : this.getChatLeaveMessageContent().getLink()
                .getTitle();
    }

    public String getLinkFormType() {
        return this.getChatLeaveMessageContent().getLink() == null ? StringUtils.EMPTY_STRING : this.getChatLeaveMessageContent().getLink()
                .getFormType();
    }

    public String getLinkUrl() {
        return this.getChatLeaveMessageContent().getLink() == null ? StringUtils.EMPTY_STRING : this.getChatLeaveMessageContent().getLink()
                .getUrl();
    }

    public String getLinkImageUrl() {
        return this.getChatLeaveMessageContent().getLink() == null ? StringUtils.EMPTY_STRING : this.getChatLeaveMessageContent().getLink()
                .getImageUrl();
    }

    /**
     * 0 when the message has no link.
     */
    public int getWechartMsgType() {
        return this.getChatLeaveMessageContent().getLink() == null ? 0 : this.getChatLeaveMessageContent().getLink()
                .getWechartMsgType();
    }
}
