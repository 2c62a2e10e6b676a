/*
 * Holds the link data of a custom push message: a message tag id, a message id, a free-form
 * parameter, a target url, an intent type and a source marker. Instances come from parse(), which
 * reads JSON with fastjson. The setters for from, messageTagId and messageId return the instance,
 * so calls to them can be chained.
 */
package com.drarorel.dossier.activity.messge;

import com.alibaba.fastjson.JSON;

public class CustomPushMessageLink
{
    public static final String TYPE_INTERNAL = "URL_INNER";
    public static final String TYPE_EXTERNAL = "URL";
    public static final String FROM_XMC = "xmc";

    private long messageTagId;
    private long messageId;
    private String param;
    private String url;
    private String intentType;
    private String from;

    /**
     * Fastjson fills the fields through the bean properties declared below. When parsing yields
     * null, the caller gets a fresh instance with null strings and zero ids instead, so the result
     * is never null. Parse errors are not caught here.
     */
    public static CustomPushMessageLink parse(String json)
    {
        CustomPushMessageLink entity = JSON.parseObject(json, CustomPushMessageLink.class);
        return entity == null ? new CustomPushMessageLink() : entity;
    }

    public CustomPushMessageLink()
    {
    }

    public String getParam()
    {
        return param;
    }

    public void setParam(String param)
    {
        this.param = param;
    }

    public String getIntentType()
    {
        return intentType;
    }

    public void setIntentType(String intentType)
    {
        this.intentType = intentType;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getFrom()
    {
        return from;
    }

    public CustomPushMessageLink setFrom(String from)
    {
        this.from = from;
        return this;
    }

    public long getMessageTagId()
    {
        return messageTagId;
    }

    public CustomPushMessageLink setMessageTagId(long messageTagId)
    {
        this.messageTagId = messageTagId;
        return this;
    }

    public long getMessageId()
    {
        return messageId;
    }

    public CustomPushMessageLink setMessageId(long messageId)
    {
        this.messageId = messageId;
        return this;
    }
}
