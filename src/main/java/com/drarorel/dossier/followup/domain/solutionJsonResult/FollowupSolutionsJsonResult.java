/*
 * Wraps a server response whose obj holds the solutions grouped as FollowupSolutionLists. parse
 * maps the whole JSON string onto this class with fastjson, alongside BaseJsonResult's fields.
 */
package com.drarorel.dossier.followup.domain.solutionJsonResult;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.followup.domain.BaseJsonResult;

/**
 * 随访方案实体
 *
 */
public class FollowupSolutionsJsonResult extends BaseJsonResult {

    private FollowupSolutionLists obj;

    public static FollowupSolutionsJsonResult parse(String json) {
        return JSON.parseObject(json, FollowupSolutionsJsonResult.class);
    }

    public FollowupSolutionLists getObj() {
        return obj;
    }

    public void setObj(FollowupSolutionLists obj) {
        this.obj = obj;
    }


}
