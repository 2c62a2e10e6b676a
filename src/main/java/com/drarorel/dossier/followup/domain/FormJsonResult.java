/*
 * Parses a response with fastjson and keeps only its obj member, as FormInfo; other envelope
 * fields are dropped.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;

public class FormJsonResult{
    private FormInfo obj;


    public static FormJsonResult parse(String json){
        return JSON.parseObject(json, FormJsonResult.class);
    }

    public FormInfo getObj() {
        return obj;
    }

    public void setObj(FormInfo obj) {
        this.obj = obj;
    }
}
