/*
 * Parses a response whose obj is a list of VisitsTime using fastjson, without catching errors.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class VisitsTimeJsonResult extends BaseJsonResult
{
    /**
     * Starts as null, so callers must check it before iterating.
     */
    private List<VisitsTime> obj;

    public List<VisitsTime> getObj()
    {
        return obj;
    }

    public void setObj(List<VisitsTime> obj)
    {
        this.obj = obj;
    }

    public static VisitsTimeJsonResult parse(String json)
    {
        return JSON.parseObject(json, VisitsTimeJsonResult.class);
    }
}
