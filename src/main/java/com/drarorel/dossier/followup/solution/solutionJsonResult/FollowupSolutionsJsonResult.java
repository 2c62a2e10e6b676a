/*
 * Wraps a response whose obj member is a list of follow-up solutions; parse maps the JSON text
 * onto this class with fastjson, and BaseJsonResult supplies the common fields.
 */
package com.drarorel.dossier.followup.solution.solutionJsonResult;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.followup.domain.BaseJsonResult;

import java.util.List;

public class FollowupSolutionsJsonResult extends BaseJsonResult
{
    private List<FollowupSolution> obj;

    public static FollowupSolutionsJsonResult parse(String json) {
        return JSON.parseObject(json, FollowupSolutionsJsonResult.class);
    }

    public List<FollowupSolution> getObj()
    {
        return obj;
    }

    public void setObj(List<FollowupSolution> obj)
    {
        this.obj = obj;
    }
}
