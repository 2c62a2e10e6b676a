/*
 * Wraps a patient-details response around one FollowupPatientDetails in obj, parsed from JSON with
 * fastjson. A bundled demo string can be loaded as input for parse.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.followup.db.AssertHelper;

/**
 * 病人详情接口反馈类
 * 
 * 
 */
public class FollowupPatientDetailsJsonResult extends BaseJsonResult
{

    private FollowupPatientDetails obj;

    /**
     * @return the obj
     */
    public FollowupPatientDetails getObj()
    {
        return obj;
    }

    /**
     * @param obj the obj to set
     */
    public void setObj(FollowupPatientDetails obj)
    {
        this.obj = obj;
    }

    public static FollowupPatientDetailsJsonResult parse(String result)
    {
        // Unlike ChatMessageJsonResult.parse, this has no try/catch, so any exception from
        // JSON.parseObject reaches the caller.
        return JSON.parseObject(result, FollowupPatientDetailsJsonResult.class);
    }

    public static String forDemo()
    {
        // Returns raw text from followup_demo_data/patient_details; the caller passes it to parse.
        return AssertHelper.getStringFromAssert(XSLApplication.getInstance(), "followup_demo_data/patient_details");
    }
}
