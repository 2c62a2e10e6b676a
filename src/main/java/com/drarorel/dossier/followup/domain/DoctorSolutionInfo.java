/*
 * A Serializable pair of a follow-up plan's UID and its name. The implicit no-argument constructor
 * and the setters let the object be filled field by field, as JSON parsing does.
 */
package com.drarorel.dossier.followup.domain;

import java.io.Serializable;

/**
 * 主治医生所有随访计划的描述信息
 * 
 * 
 */
public class DoctorSolutionInfo implements Serializable
{
    private String solutionUID; // 计划UID
    private String name; // 计划名称

    public String getSolutionUID()
    {
        return solutionUID;
    }

    public void setSolutionUID(String solutionUID)
    {
        this.solutionUID = solutionUID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

}
