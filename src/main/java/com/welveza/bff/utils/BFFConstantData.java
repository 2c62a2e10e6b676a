/*
 * Holds the string codes for user type, follow-up summary type and session type, spelled exactly
 * as the server expects them.
 */
package com.welveza.bff.utils;

public class BFFConstantData {
    /**
     * 用户类型
     */
    public static final String SESSION_USERTYPE_DOCTOR = "DOCTOR";//医生
    //摘要类型
    public static final String FOLLOWUP_SUMMARY_TYPE_TEXT = "TEXT";//文本摘要
    //会话类别
    public static final String FOLLOWUP_SESSION_TYPE_GROUP = "GROUP";//群组会话
    public static final String FOLLOWUP_SESSION_TYPE_PRIVATE = "PRIVATE";//私有会话
}
