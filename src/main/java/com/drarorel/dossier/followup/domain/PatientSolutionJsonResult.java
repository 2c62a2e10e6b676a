/*
 * Holds a response whose obj is a list of FollowupPatientSolution; no parse method is declared
 * here.
 */
package com.drarorel.dossier.followup.domain;

import java.util.ArrayList;
import java.util.List;

public class PatientSolutionJsonResult extends BaseJsonResult
{
    /**
     * Starts as an empty list, not null.
     */
    private List<FollowupPatientSolution> obj = new ArrayList<FollowupPatientSolution>();

    /**
     * @return the obj
     */
    public List<FollowupPatientSolution> getObj()
    {
        return obj;
    }

    /**
     * @param obj the obj to set
     */
    public void setObj(List<FollowupPatientSolution> obj)
    {
        this.obj = obj;
    }
}
