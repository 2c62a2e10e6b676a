/*
 * Wraps a chat-content response around one ChatMessageObj in obj, building it from JSON text with
 * fastjson. A demo string can also be loaded and then passed to parse.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.followup.db.AssertHelper;

/**
 * 聊天内容接口反馈类
 * 
 */
public class ChatMessageJsonResult extends BaseJsonResult
{

    private ChatMessageObj obj;

    /**
     * @return the obj
     */
    public ChatMessageObj getObj()
    {
        return obj;
    }

    /**
     * @param obj the obj to set
     */
    public void setObj(ChatMessageObj obj)
    {
        this.obj = obj;
    }

    /**
     * Any exception thrown while parsing is printed and swallowed, so malformed input gives null
     * and callers must check for null before calling getObj.
     */
    public static ChatMessageJsonResult parse(String json)
    {
        ChatMessageJsonResult result = null;
        try
        {
            result = JSON.parseObject(json, ChatMessageJsonResult.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static String forDemo()
    {
        // Returns the raw text read by AssertHelper from followup_demo_data/chat_list, not a
        // parsed object, so the caller still has to run it through parse.
        return AssertHelper.getStringFromAssert(XSLApplication.getInstance(), "followup_demo_data/chat_list");
    }

}
