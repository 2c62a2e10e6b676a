/*
 * Maps a JSON string onto a list of follow-up diseases held in obj, and supplies a demo payload
 * read from the app's bundled assets.
 */
package com.drarorel.dossier.followup.resource;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.followup.db.AssertHelper;

import java.util.List;

public class FollowupDiseasesJsonResult
{
    private List<FollowupDisease> obj;

    public static FollowupDiseasesJsonResult parse(String json){
        return JSON.parseObject(json,FollowupDiseasesJsonResult.class);
    }

    public List<FollowupDisease> getObj()
    {
        return obj;
    }

    public void setObj(List<FollowupDisease> obj)
    {
        this.obj = obj;
    }

    /**
     * demo环境使用的数据
     */
    public static String forDemo()
    {
        return AssertHelper.getStringFromAssert(
                XSLApplication.getInstance(),"followup_demo_data/disease_list");
    }
}
