/*
 * Holds one medical record together with its related lists (reminders, event attachments, chart
 * timelines, diagnoses, affixes and template field values) as a single object graph. Every list
 * field and the record itself start non-null and empty, so a freshly built instance can be read or
 * appended to without null checks. Getters hand out the stored lists and setters swap in the
 * caller's list. The exception is the diagnosis pair, which converts between
 * MedicalRecordDiagnosis and the MedicalRecord_Diagnose type.
 */
package com.drarorel.dossier.model;

import java.util.ArrayList;

public class JsonMedicalRecord
{
    /**
     * This is the only field without a default, so it stays null until setMedicalRecordUID is
     * called.
     */
    private String                        medicalRecordUID;
    
    /**
     * Starts as an empty list, and getUser_Reminds returns this same instance, so adding to the
     * returned list changes this object.
     */
    private ArrayList<User_Remind>        user_Reminds               = new ArrayList<User_Remind>();
    
    private ArrayList<EventAttachR>       event_Attach_Rs            = new ArrayList<EventAttachR>();
    
    private ArrayList<ChartTimeline>      chart_Timelines            = new ArrayList<ChartTimeline>();
    
    private ArrayList<MedicalRecordDiagnosis> medicalRecord_Diagnosises  = new ArrayList<MedicalRecordDiagnosis>();
    
    private ArrayList<MedicalRecord_Affix>    medicalRecord_Affixs       = new ArrayList<MedicalRecord_Affix>();
    
    private MedicalRecord                    medicalRecord              = new MedicalRecord();
    
    private ArrayList<UserTemplateFieldValue> userTemplateFieldValues = new ArrayList<UserTemplateFieldValue>();
    
    public ArrayList<UserTemplateFieldValue> getUserTemplateFieldValues()
    {
        return userTemplateFieldValues;
    }
    
    public void setUserTemplateFieldValues(ArrayList<UserTemplateFieldValue> userTemplateFieldValues)
    {
        this.userTemplateFieldValues = userTemplateFieldValues;
    }
    
    public String getMedicalRecordUID()
    {
        return medicalRecordUID;
    }
    
    public void setMedicalRecordUID(String medicalRecordUID)
    {
        this.medicalRecordUID = medicalRecordUID;
    }
    
    public ArrayList<User_Remind> getUser_Reminds()
    {
        return user_Reminds;
    }
    
    /**
     * Replaces the reference without copying, so a null argument makes the getter return null
     * afterwards.
     */
    public void setUser_Reminds(ArrayList<User_Remind> user_Reminds)
    {
        this.user_Reminds = user_Reminds;
    }
    
    public ArrayList<EventAttachR> getEvent_Attach_Rs()
    {
        return event_Attach_Rs;
    }
    
    public void setEvent_Attach_Rs(ArrayList<EventAttachR> event_Attach_Rs)
    {
        this.event_Attach_Rs = event_Attach_Rs;
    }
    
    public ArrayList<ChartTimeline> getChart_Timelines()
    {
        return chart_Timelines;
    }
    
    public void setChart_Timelines(ArrayList<ChartTimeline> chart_Timelines)
    {
        this.chart_Timelines = chart_Timelines;
    }
    
    public ArrayList<MedicalRecordDiagnosis> getMedicalRecord_Diagnosises()
    {
        return medicalRecord_Diagnosises;
    }
    
    public void setMedicalRecord_Diagnosises(ArrayList<MedicalRecordDiagnosis> medicalRecord_Diagnosises)
    {
        this.medicalRecord_Diagnosises = medicalRecord_Diagnosises;
    }

    /** The same diagnoses under their older name and type (a copy of the list). */
    public ArrayList<MedicalRecord_Diagnose> getMedicalRecord_Diagnoses()
    {
        ArrayList<MedicalRecord_Diagnose> diagnoses = new ArrayList<MedicalRecord_Diagnose>();
        // Each element goes through MedicalRecord_Diagnose.of, so the result keeps the stored size
        // and order, and an empty store gives an empty list.
        for (MedicalRecordDiagnosis diagnosis : medicalRecord_Diagnosises) {
            diagnoses.add(MedicalRecord_Diagnose.of(diagnosis));
        }
        return diagnoses;
    }

    public void setMedicalRecord_Diagnoses(ArrayList<MedicalRecord_Diagnose> medicalRecord_Diagnoses)
    {
        // Elements are copied into a new list, which compiles only because MedicalRecord_Diagnose
        // is a subtype of MedicalRecordDiagnosis. Later changes to the caller's list do not reach
        // this object, and a null argument throws NullPointerException.
        this.medicalRecord_Diagnosises = new ArrayList<MedicalRecordDiagnosis>(medicalRecord_Diagnoses);
    }
    
    public ArrayList<MedicalRecord_Affix> getMedicalRecord_Affixs()
    {
        return medicalRecord_Affixs;
    }
    
    public void setMedicalRecord_Affixs(ArrayList<MedicalRecord_Affix> medicalRecord_Affixs)
    {
        this.medicalRecord_Affixs = medicalRecord_Affixs;
    }
    
    public MedicalRecord getMedicalRecord()
    {
        return medicalRecord;
    }
    
    public void setMedicalRecord(MedicalRecord medicalRecord)
    {
        this.medicalRecord = medicalRecord;
    }
    
}
