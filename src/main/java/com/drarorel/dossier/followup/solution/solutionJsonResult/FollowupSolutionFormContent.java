package com.drarorel.dossier.followup.solution.solutionJsonResult;

import java.io.Serializable;

/**
 * One content entry of a solution item: the text sent to the patient.
 */
public class FollowupSolutionFormContent implements Serializable {
    private String itemContentId;
    private String name;

    public String getItemContentId() {
        return itemContentId;
    }

    public void setItemContentId(String itemContentId) {
        this.itemContentId = itemContentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
