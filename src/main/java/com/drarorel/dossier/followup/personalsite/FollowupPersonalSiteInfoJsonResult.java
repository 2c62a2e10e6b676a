/*
 * Holds a server response parsed by fastjson, with the shared fields coming from BaseJsonResult
 * and the payload held in obj, which parse fills through setObj when it maps the JSON string onto
 * this class.
 */
package com.drarorel.dossier.followup.personalsite;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.followup.domain.BaseJsonResult;

import java.io.Serializable;

public class FollowupPersonalSiteInfoJsonResult extends BaseJsonResult implements Serializable
{
    private FollowupPersonalSiteInfo obj;

    public static FollowupPersonalSiteInfoJsonResult parse(String response){
        return JSON.parseObject(response,FollowupPersonalSiteInfoJsonResult.class);
    }
    public FollowupPersonalSiteInfo getObj()
    {
        return obj;
    }

    public void setObj(FollowupPersonalSiteInfo obj)
    {
        this.obj = obj;
    }
}
