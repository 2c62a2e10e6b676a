/*
 * Response wrapper carrying a flat, ungrouped list of raw-typed solutions in obj plus an isIllegal
 * flag, on top of BaseJsonResult's fields.
 */
package com.drarorel.dossier.followup.domain.solutionJsonResult;

import com.drarorel.dossier.followup.domain.BaseJsonResult;

import java.util.List;

public class SolutionsJsonResult extends BaseJsonResult
{

    private boolean isIllegal;
    private List<FollowupSolution> obj;
    public boolean isIllegal()
    {
        return isIllegal;
    }
    public void setIllegal(boolean isIllegal)
    {
        this.isIllegal = isIllegal;
    }

    public List<FollowupSolution> getObj()
    {
        return obj;
    }
    public void setObj(List<FollowupSolution> obj)
    {
        this.obj = obj;
    }
    

}
