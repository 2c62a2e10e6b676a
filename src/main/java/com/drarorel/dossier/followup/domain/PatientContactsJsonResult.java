/*
 * Parses a response whose obj is a list of PatientContact, using fastjson with no error handling.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class PatientContactsJsonResult extends BaseJsonResult
{
    /**
     * Starts as an empty list rather than null; setObj replaces the reference wholesale.
     */
    private List<PatientContact> obj = new ArrayList<PatientContact>();

    /**
     * @return the obj
     */
    public List<PatientContact> getObj()
    {
        return obj;
    }

    /**
     * @param obj the obj to set
     */
    public void setObj(List<PatientContact> obj)
    {
        this.obj = obj;
    }

    public static PatientContactsJsonResult parse(String json)
    {
        // Exceptions from JSON.parseObject reach the caller.
        return JSON.parseObject(json, PatientContactsJsonResult.class);
    }

}
