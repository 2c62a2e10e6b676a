package com.drarorel.dossier.model;

import java.io.Serializable;

/**
 * One row of event_attach_r, linking an attachment to an event within a medical record.
 */
public class Event_Attach_R implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized objects readable after compatible class changes.
     */
    private static final long serialVersionUID = 2210176067853979865L;
    
    /**
     * 本地ID
     */
    private int id;
    
    /**
     * 历程的ID
     */
    private String eventuid;
    
    /**
     * 病例ID
     */
    private String medicalrecorduid;
    
    /**
     * 附件ID
     */
    private String attachuid;
    
    /**
     * 附件状态
     */
    private String status;
    
    /**
     * 获取ID
     * 
     * @return 本地数据库的ID,与服务器上的ID无关
     */
    public int getId()
    {
        // Filled only when rows are read back. The DAO inserts never write id, so the database
        // assigns it.
        return id;
    }
    
    /**
     * 设置ID
     * 
     * @param id ID
     */
    public void setId(int id)
    {
        this.id = id;
    }
    
    /**
     * 获取历程的ID
     * 
     * @return 历程的ID
     */
    public String getEventuid()
    {
        return eventuid;
    }
    
    /**
     * 设置事件ID
     * 
     * @param eventuid 事件ID
     */
    public void setEventuid(String eventuid)
    {
        this.eventuid = eventuid;
    }
    
    /**
     * 获取病例的ID
     * 
     * @return 病例的ID
     */
    public String getMedicalrecorduid()
    {
        return medicalrecorduid;
    }
    
    /**
     * 设置病例的ID
     * 
     * @param medicalrecorduid 病例ID
     */
    public void setMedicalrecorduid(String medicalrecorduid)
    {
        this.medicalrecorduid = medicalrecorduid;
    }
    
    /**
     * 获取附件ID
     * 
     * @return 附件ID
     */
    public String getAttachuid()
    {
        return attachuid;
    }
    
    /**
     * 设置附件ID
     * 
     * @param attachuid 附件ID
     */
    public void setAttachuid(String attachuid)
    {
        this.attachuid = attachuid;
    }
    
    /**
     * 获取状态
     * 
     * @return 状态
     */
    public String getStatus()
    {
        return status;
    }
    
    /**
     * 设置状态
     * 
     * @param status 状态
     */
    public void setStatus(String status)
    {
        this.status = status;
    }
    
    /**
     * 设置状态
     */
    public void setChanged()
    {
        // "1" is the value that the DAO's soft deletes replace with '0'.
        setStatus("1");
    }
}
