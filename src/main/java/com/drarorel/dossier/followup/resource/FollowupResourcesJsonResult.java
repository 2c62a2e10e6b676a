/*
 * Wraps a JSON payload whose "obj" array holds follow-up resources. parse maps a JSON string onto
 * it with fastjson, which fills obj through setObj.
 */
package com.drarorel.dossier.followup.resource;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class FollowupResourcesJsonResult {

    private List<FollowupResource> obj;

    public static FollowupResourcesJsonResult parse(String jsonString) {
        return JSON.parseObject(jsonString, FollowupResourcesJsonResult.class);
    }

    public List<FollowupResource> getObj() {
        return obj;
    }

    public void setObj(List<FollowupResource> obj) {
        this.obj = obj;
    }
}
