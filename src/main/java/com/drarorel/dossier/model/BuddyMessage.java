/*
 * Holds one message passed between two users, as a mutable bean with a private field and a plain
 * getter and setter for each value. Every value except the integer id is kept as a String,
 * including the coded message type, upload status and status, whose meanings are listed in their
 * own field comments. No setter checks its argument, so any string or null is stored exactly as
 * given and read back unchanged.
 */
package com.drarorel.dossier.model;

public class BuddyMessage
{
    /**
     * id
     */
    private int id;
    
    /**
     * 标识
     */
    private String BuddyMessageUID;
    
    /**
     * 主动方UID（发起方）
     */
    private String ActiveUserID;
    
    /**
     * 被动方UID（接收方）
     */
    private String PassiveUserID;
    
    /**
     * 消息，具体的消息内容
     */
    private String Message;

    /**
     * 消息类型 
     * "1"推荐病历/群消息  "2"申请加为好友  "3"加为好友
     */
    private String MessageType;
    
    /**
     * 阅读时间
     */
    private String ReadTime;
    
    /**
     * The four server time fields are plain strings, and this class imposes no format on them.
     */
    private String ServerCreateTime;
    
    private String ServerUpdateTime;
    
    /**
     * The Timestame fields are separate from ServerCreateTime and ServerUpdateTime, and they are
     * set and read only through accessors that use the same spelling.
     */
    private String ServerCreateTimestame;
    
    private String ServerUpdateTimestame;
    
    /**
     * 上传状态（0未上传，1上传，4上传更新过）
     */
    private String UploadStatus;
    
    /**
     *  状态（0删除，1新增成功，2未读，3已读）
     */
    private String Status;

    /**
     * The id is a primitive int, so a message that was never given an id reports 0 rather than
     * null.
     */
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getBuddyMessageUID()
    {
        return BuddyMessageUID;
    }

    public void setBuddyMessageUID(String buddyMessageUID)
    {
        BuddyMessageUID = buddyMessageUID;
    }

    public String getActiveUserID()
    {
        return ActiveUserID;
    }

    public void setActiveUserID(String activeUserID)
    {
        ActiveUserID = activeUserID;
    }

    public String getPassiveUserID()
    {
        return PassiveUserID;
    }

    public void setPassiveUserID(String passiveUserID)
    {
        PassiveUserID = passiveUserID;
    }

    public String getMessage()
    {
        return Message;
    }

    public void setMessage(String message)
    {
        Message = message;
    }

    public String getMessageType()
    {
        return MessageType;
    }

    /**
     * The value is stored without being compared to the listed codes "1", "2" and "3", so an
     * unknown code passes through unchanged.
     */
    public void setMessageType(String messageType)
    {
        MessageType = messageType;
    }

    public String getReadTime()
    {
        return ReadTime;
    }

    public void setReadTime(String readTime)
    {
        ReadTime = readTime;
    }

    public String getServerCreateTime()
    {
        return ServerCreateTime;
    }

    public void setServerCreateTime(String serverCreateTime)
    {
        ServerCreateTime = serverCreateTime;
    }

    public String getServerUpdateTime()
    {
        return ServerUpdateTime;
    }

    public void setServerUpdateTime(String serverUpdateTime)
    {
        ServerUpdateTime = serverUpdateTime;
    }

    public String getServerCreateTimestame()
    {
        return ServerCreateTimestame;
    }

    public void setServerCreateTimestame(String serverCreateTimestame)
    {
        ServerCreateTimestame = serverCreateTimestame;
    }

    public String getServerUpdateTimestame()
    {
        return ServerUpdateTimestame;
    }

    public void setServerUpdateTimestame(String serverUpdateTimestame)
    {
        ServerUpdateTimestame = serverUpdateTimestame;
    }

    public String getUploadStatus()
    {
        return UploadStatus;
    }

    public void setUploadStatus(String uploadStatus)
    {
        UploadStatus = uploadStatus;
    }

    public String getStatus()
    {
        return Status;
    }

    /**
     * Any value is accepted, including one outside the 0 to 3 range listed for this field.
     */
    public void setStatus(String status)
    {
        Status = status;
    }

}
