/*
 * Parses a response whose obj is a list of FollowupPatient using fastjson. It can also build a
 * ready-parsed demo instance from bundled text.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.followup.db.AssertHelper;

import java.util.ArrayList;
import java.util.List;

public class PatientMessageJsonResult extends BaseJsonResult
{
    /**
     * Initialised to an empty list so a new instance can be iterated at once.
     */
    private List<FollowupPatient> obj = new ArrayList<FollowupPatient>();

    /**
     * @return the obj
     */
    public List<FollowupPatient> getObj()
    {
        return obj;
    }

    /**
     * @param obj the obj to set
     */
    public void setObj(List<FollowupPatient> obj)
    {
        this.obj = obj;
    }

    public static PatientMessageJsonResult parse(String json)
    {
        return JSON.parseObject(json, PatientMessageJsonResult.class);
    }

    public static PatientMessageJsonResult forDemo()
    {
        // Unlike the other forDemo methods, which return raw text, this one parses the text from
        // followup_demo_data/patient_list and returns the result object. Parse exceptions reach
        // the caller.
        return  parse(AssertHelper.getStringFromAssert(XSLApplication.getInstance(), "followup_demo_data/patient_list"));

    }
}
