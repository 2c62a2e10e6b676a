/*
 * Wraps a response whose obj is a list of FollowupSolutionScheduleItem, parsed from JSON with
 * fastjson. A demo string can be loaded for the same parse path.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.followup.db.AssertHelper;

import java.util.List;

public class FollowupSolutionScheduleListJsonMessage extends BaseJsonResult
{
    /**
     * Starts as null, not an empty list, so callers must check it before iterating.
     */
    private List<FollowupSolutionScheduleItem> obj;

    public List<FollowupSolutionScheduleItem> getObj()
    {
        return obj;
    }

    public void setObj(List<FollowupSolutionScheduleItem> obj)
    {
        this.obj = obj;
    }

    public static FollowupSolutionScheduleListJsonMessage parse(String s)
    {

        // Parsing exceptions are not caught here and reach the caller.
        return JSON.parseObject(s, FollowupSolutionScheduleListJsonMessage.class);
    }

    public static String forDemo()
    {
        // Returns the unparsed text from followup_demo_data/solution_progress.
        return AssertHelper.getStringFromAssert(XSLApplication.getInstance(), "followup_demo_data/solution_progress");
    }
}
