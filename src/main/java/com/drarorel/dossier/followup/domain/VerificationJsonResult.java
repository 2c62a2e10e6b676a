/*
 * Parses a verification response from JSON with fastjson. It holds a
 * FollowupPatientVerificationObj and an illegal flag, both also exposed as public fields.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;

/**
 * 验证类结果
 * 
 * 
 */
public class VerificationJsonResult extends BaseJsonResult
{
    // 验证状态
    public FollowupPatientVerificationObj obj;
    // 是否非法
    public boolean                        isIllegal;

    public static VerificationJsonResult parse(String json)
    {
        return JSON.parseObject(json, VerificationJsonResult.class);
    }

    /**
     * The getter is named isIllegal and the setter setIllegal, so bean-style tools see a property
     * named illegal, which differs from the field name isIllegal.
     */
    public boolean isIllegal()
    {
        return isIllegal;
    }

    public void setIllegal(boolean isIllegal)
    {
        this.isIllegal = isIllegal;
    }

    public FollowupPatientVerificationObj getObj()
    {
        return obj;
    }

    public void setObj(FollowupPatientVerificationObj obj)
    {
        this.obj = obj;
    }

}
