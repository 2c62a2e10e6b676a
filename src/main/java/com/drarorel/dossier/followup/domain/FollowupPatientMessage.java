/*
 * One patient's entry in the follow-up message list, built from JSON by parse through fastjson's
 * setter binding. The stored lastMessage string is parsed into a FollowupLastMessage on every call
 * to getFollowupLastMessage, and the text, voice and image checks each parse it again. The
 * patient-derived getters read from the attached FollowupPatient, so setPatient or a patient field
 * in the JSON must come first.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.StringUtils;

/**
 * 随访患者首页消息列表中的患者消息
 */
public class FollowupPatientMessage
{
    
    //clicked默认是VALUE_NOT_AVAILABLE；为VALUE_NOT_AVAILABLE或TYPE_CLICKED_FOLLOWUP_MESSAGE时视为已读
    public static final int TYPE_CLICKED_FOLLOWUP_MESSAGE = 1;
    public static final int TYPE_NO_CLICKED_FOLLOWUP_MESSAGE = 0;
    
    public static final int VALUE_NOT_AVAILABLE = -1;
    public static final String TYPE_KEY_OPTION_NAME = "secretary";

    private FollowupLastMessage followupLastMessage;
    private String lastDate;
    private FollowupPatient patient;

    private String optionName;
    private String medicalRecordUID;
    private String lastMessage;
    private String lastDateTime;
    
    private int clicked = VALUE_NOT_AVAILABLE;
    
    /**
     * Parse failures are printed and swallowed, so callers get null instead of an exception; a new
     * object is built on each call and never cached.
     */
    public FollowupLastMessage getFollowupLastMessage()
    {
        FollowupLastMessage lastMessage = null;
        try{
            lastMessage = FollowupLastMessage.parse(this.lastMessage);
        }catch(Exception exception){
            exception.printStackTrace();
        }
        return lastMessage;
    }

   
    public String getLastDate()
    {
        return lastDate;
    }
    
    public void setLastDate(String lastDate)
    {
        this.lastDate = lastDate;
    }

    public FollowupPatient getPatient()
    {
        return patient;
    }

    public void setPatient(FollowupPatient patient)
    {
        this.patient = patient;
    }
    
    /**
     * Each of these patient getters dereferences patient directly and throws NullPointerException
     * when no patient has been set.
     */
    public String getPatientName()
    {
        return patient.getPatientName();
    }
    public String getTrueName()
    {
        return patient.getTrueName();
    }

    public String getCreateTime()
    {
        return patient.getCreateTime();
    }
    
    public String getHeadImgURL()
    {
        return patient.getHeadImgURL();
    }
    
    public String getMobile()
    {
        return patient.getMobile();
    }
    public String getOpenID()
    {
        return patient.getOpenID();
    }
    public String getParentID()
    {
        return patient.getParentID();
    }
    public String getPatientId()
    {
        return patient.getId();
    }
    
    public String getContent()
    {
        // When parsing throws, getFollowupLastMessage returns null and this call returns
        // null.
        FollowupLastMessage message = getFollowupLastMessage();
        return message == null ? null : message.getContent();
    }
    
    public String getLastDateTimeText()
    {
        // A blank or missing time gives the empty string instead of being passed to TimeUtil.
        if(hasLastDateTime()){
            return TimeUtil.transformTimeDisplay(getLastDateTime());
        }
        return StringUtils.EMPTY_STRING;
        
    }
    
    /**
     * Any other value, including TYPE_NO_CLICKED_FOLLOWUP_MESSAGE (0), counts as unread.
     */
    public boolean hasBeenRead(){
        return (VALUE_NOT_AVAILABLE == clicked ) || (TYPE_CLICKED_FOLLOWUP_MESSAGE == clicked);
    }
    
    /**
     * Text counts only when the parsed content is present and not blank; an unparseable
     * lastMessage yields false.
     */
    public boolean hasText(){
        return getFollowupLastMessage()!=null && getFollowupLastMessage().getContent()!=null ? StringUtils.isNotBlank(getFollowupLastMessage().getContent()) : false;
    }
    
    /**
     * True only for a parsed message whose voice array has at least one element.
     */
    public boolean hasVoice(){
        return getFollowupLastMessage()!=null && getFollowupLastMessage().getVoice()!=null && getFollowupLastMessage().getVoice()!=null && (getFollowupLastMessage().getVoice().length>0);
    }
    
    /**
     * True only for a parsed message whose images array has at least one element.
     */
    public boolean hasImage(){
        return getFollowupLastMessage()!=null && getFollowupLastMessage().getImages()!=null && getFollowupLastMessage().getImages()!=null && (getFollowupLastMessage().getImages().length>0);
    }
    
    private boolean hasLastDateTime(){
        return StringUtils.isNotBlank(getLastDateTime());
    }
    
    /**
     * JSON keys bind through the setters, so lastMessage arrives as a raw string and is parsed
     * later, on demand.
     */
    public static FollowupPatientMessage parse(String result)
    {
        return JSON.parseObject(result, FollowupPatientMessage.class);
    }


    public String getOptionName() {
        return optionName;
    }


    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }


    public String getMedicalRecordUID() {
        return medicalRecordUID;
    }


    public void setMedicalRecordUID(String medicalRecordUID) {
        this.medicalRecordUID = medicalRecordUID;
    }
    

    public String getLastMessage() {
        return lastMessage;
    }


    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }


    public int getClicked() {
        return clicked;
    }


    public void setClicked(int clicked) {
        this.clicked = clicked;
    }


    public String getLastDateTime() {
        return lastDateTime;
    }


    public void setLastDateTime(String lastDateTime) {
        this.lastDateTime = lastDateTime;
    }
}
