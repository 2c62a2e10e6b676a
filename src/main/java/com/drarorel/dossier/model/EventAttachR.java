/*
 * Links an event, a medical record and an attachment by their uid strings, together with an
 * integer row id and a status string, as a serializable bean. setChanged only writes status "1"
 * and leaves all the uids as they were.
 */
package com.drarorel.dossier.model;

import java.io.Serializable;

public class EventAttachR implements Serializable
{
    private static final long serialVersionUID = 2210176067853979865L;

    private int id;

    private String eventuid;
    
    private String medicalrecorduid;

    private String attachuid;

    private String status;
    
    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }
    
    public String getEventuid()
    {
        return this.eventuid;
    }

    public void setEventuid(String eventuid)
    {
        this.eventuid = eventuid;
    }
    
    public String getMedicalrecorduid()
    {
        return this.medicalrecorduid;
    }

    public void setMedicalrecorduid(String medicalrecorduid)
    {
        this.medicalrecorduid = medicalrecorduid;
    }

    public String getAttachuid()
    {
        return this.attachuid;
    }

    public void setAttachuid(String attachuid)
    {
        this.attachuid = attachuid;
    }

    public String getStatus()
    {
        return this.status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
    
    /**
     * Only status changes here; unlike ChartTimeline.setChanged, this method touches no times,
     * creator or upload flag.
     */
    public void setChanged()
    {
        this.setStatus("1");
    }
}
