/*
 * Holds fixed int codes, named as activity result flags for attachment operations, in public
 * static fields.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

public class ActivityResultCode
{
    public static final int FLAG_OPER_MORESET_ATTACHMENT = 9;
    
    /**
     * 结果标识-添加病历附件
     */
    public static final int FLAG_OPER_CASE_ATTACHMENT = 16;
    /**
     * 结果标识-创建病历附件
     */
    public static final int FLAG_OPER_CASE_ATTACHMENT_CREATED = 17;
}
