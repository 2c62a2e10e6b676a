/*
 * Parses a JSON string into a BaseJsonResult subtype whose data holds department records. The list
 * starts empty and keeps that value unless the JSON sets it.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.followup.domain.BaseJsonResult;

import java.util.ArrayList;
import java.util.List;
import com.drarorel.usercenter.models.DepartmentInfo;

public class DepartmentJsonResult extends BaseJsonResult {

    private List<DepartmentInfo> data = new ArrayList<>();

    /**
     * When fastjson throws, the stack trace is printed and null is returned, so callers must check
     * for null.
     */
    public static DepartmentJsonResult parse(String jsonstring) {
        DepartmentJsonResult localsolutionJsonResult = null;
        try {
            localsolutionJsonResult = JSON.parseObject(jsonstring, DepartmentJsonResult.class);
        } catch (Exception excep) {
            excep.printStackTrace();
            return localsolutionJsonResult;
        }
        return localsolutionJsonResult;
    }

    public List<DepartmentInfo> getData() {
        return data;
    }

    public void setData(List<DepartmentInfo> data) {
        this.data = data;
    }
}
