package com.drarorel.dossier.model;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.followup.domain.BaseJsonResult;

import java.util.ArrayList;

/** The answer of /banner/list: the banners in obj. */
public class ActivityBannerJsonMessage extends BaseJsonResult {
    private ArrayList<ActivityBanner> obj;

    public ArrayList<ActivityBanner> getObj() { return obj; }
    public void setObj(ArrayList<ActivityBanner> obj) { this.obj = obj; }

    public static ActivityBannerJsonMessage parse(String s) {
        return JSON.parseObject(s, ActivityBannerJsonMessage.class);
    }
}
