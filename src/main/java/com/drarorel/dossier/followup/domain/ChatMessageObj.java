/*
 * Carries one chat session: the patient, the message history and the new messages, the member
 * count, the patient id, follow-up plan and medical-record flags, and an optional SolutionInfo.
 * The solution-related getters read through solutionInfo with fallbacks. When no SolutionInfo has
 * been set, callers get a new empty object or an empty string rather than null. Both message lists
 * start out as empty lists, so a fresh instance can be iterated at once. The int and boolean
 * fields default to 0 and false until set.
 */
package com.drarorel.dossier.followup.domain;

import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageObj
{

    // 患者的信息
    private FollowupPatient     patient;
    // 聊天的记录
    private List<ChatLeaveMessage> listLeaveMsg    = new ArrayList<ChatLeaveMessage>();
    // 新消息
    private List<ChatLeaveMessage> newListLeaveMsg = new ArrayList<ChatLeaveMessage>();
    // 会话参与者的数量
    private int                 memberCount;
    // 患者的id号
    private String              patientID;
    /**
     * pool_time, code_status and reason are plain strings with no parsing or validation here; they
     * are stored and returned exactly as set.
     */
    private String              pool_time;
    private String              code_status;
    private String              reason;

    // 是否存在随访计划
    private boolean             hasSolution;
    // 是否存在病历
    private boolean             hasMedicalRecord;
    // 病历UID
    private String              medicalRecordUID;

    /**
     * May stay null; getSolutionInfo, getSolutionUid, getBaseDateType and getBaseDate each check
     * it before use.
     */
    private SolutionInfo        solutionInfo;
    /**
     * Defaults to 0 when never set.
     */
    private int                 solutionSubItemID;
    private String              optionName;
    public FollowupPatient getPatient()
    {
        return patient;
    }

    public void setPatient(FollowupPatient patient)
    {
        this.patient = patient;
    }

    public boolean isHasSolution()
    {
        return hasSolution;
    }

    public void setHasSolution(boolean hasSolution)
    {
        this.hasSolution = hasSolution;
    }

    public boolean isHasMedicalRecord()
    {
        return hasMedicalRecord;
    }

    public void setHasMedicalRecord(boolean hasMedicalRecord)
    {
        this.hasMedicalRecord = hasMedicalRecord;
    }

    public String getMedicalRecordUID()
    {
        return medicalRecordUID;
    }

    public void setMedicalRecordUID(String medicalRecordUID)
    {
        this.medicalRecordUID = medicalRecordUID;
    }

    public String getCode_status()
    {
        return code_status;
    }

    public void setCode_status(String code_status)
    {
        this.code_status = code_status;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    /**
     * Starts as an empty list, so it is non-null unless setNewListLeaveMsg is handed null.
     */
    public List<ChatLeaveMessage> getNewListLeaveMsg()
    {
        return newListLeaveMsg;
    }

    /**
     * @param newListLeaveMsg the newListLeaveMsg to set
     */
    public void setNewListLeaveMsg(List<ChatLeaveMessage> newListLeaveMsg)
    {
        // Replaces the list reference itself; the previous list is not merged or copied into the
        // new one.
        this.newListLeaveMsg = newListLeaveMsg;
    }

    /**
     * @return the listLeaveMsg
     */
    public List<ChatLeaveMessage> getListLeaveMsg()
    {
        // Returns the live list, so changes the caller makes to it are seen by this object.
        return listLeaveMsg;
    }

    /**
     * @param listLeaveMsg the listLeaveMsg to set
     */
    public void setListLeaveMsg(List<ChatLeaveMessage> listLeaveMsg)
    {
        this.listLeaveMsg = listLeaveMsg;
    }

    /**
     * @return the memberCount
     */
    public int getMemberCount()
    {
        return memberCount;
    }

    /**
     * @param memberCount the memberCount to set
     */
    public void setMemberCount(int memberCount)
    {
        this.memberCount = memberCount;
    }

    /**
     * @return the patientId
     */
    public String getPatientID()
    {
        return patientID;
    }

    /**
     * @param patientId the patientId to set
     */
    public void setPatientID(String patientId)
    {
        this.patientID = patientId;
    }

    public String getPool_time()
    {
        return pool_time;
    }

    public void setPool_time(String pool_time)
    {
        this.pool_time = pool_time;
    }

    public SolutionInfo getSolutionInfo()
    {
        // The fallback SolutionInfo is created on every call and never stored in the field, so
        // changes made to it are lost. Use setSolutionInfo to attach one.
        return solutionInfo == null ? new SolutionInfo() : solutionInfo;
    }

    public void setSolutionInfo(SolutionInfo solutionInfo)
    {
        this.solutionInfo = solutionInfo;
    }

    /**
     * @return the solutionUid
     */
    public String getSolutionUid()
    {
        // Empty string when solutionInfo is null; otherwise whatever SolutionInfo.getSolutionUID
        // returns, which this class does not check.
        return solutionInfo == null ? StringUtils.EMPTY_STRING : solutionInfo.getSolutionUID();
    }

    public String getBaseDateType()
    {
        // Follows the same null fallback as getSolutionUid, delegating to
        // SolutionInfo.getBaseDateType.
        return solutionInfo == null ? StringUtils.EMPTY_STRING : solutionInfo.getBaseDateType();
    }

    public String getBaseDate()
    {
        // Follows the same null fallback, delegating to SolutionInfo.getBaseDate.
        return solutionInfo == null ? StringUtils.EMPTY_STRING : solutionInfo.getBaseDate();
    }

    public int getSolutionSubItemID()
    {
        return solutionSubItemID;
    }

    public void setSolutionSubItemID(int solutionSubItemID)
    {
        this.solutionSubItemID = solutionSubItemID;
    }

    public String getOptionName()
    {
        return optionName;
    }

    public void setOptionName(String optionName)
    {
        this.optionName = optionName;
    }


}
