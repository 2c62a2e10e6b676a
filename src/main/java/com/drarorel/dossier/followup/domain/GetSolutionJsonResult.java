/*
 * Parses the follow-up plan list response, whose obj is a list of DoctorSolutionInfo, from JSON
 * with fastjson. The class and its element type both implement Serializable.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * 获得随访方案列表接口返回结果
 * 
 * 
 */
public class GetSolutionJsonResult extends BaseJsonResult implements Serializable
{

    /**
     * Package-private, so classes in this package can read it directly without getObj. It starts
     * as null.
     */
    List<DoctorSolutionInfo> obj;

    public static GetSolutionJsonResult parse(String json)
    {
        return JSON.parseObject(json, GetSolutionJsonResult.class);
    }

    public List<DoctorSolutionInfo> getObj()
    {
        return obj;
    }

    public void setObj(List<DoctorSolutionInfo> obj)
    {
        this.obj = obj;
    }

}
