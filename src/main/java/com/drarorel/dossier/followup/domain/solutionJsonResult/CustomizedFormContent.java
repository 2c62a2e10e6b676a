package com.drarorel.dossier.followup.domain.solutionJsonResult;

import java.io.Serializable;

/**
 * One content entry of an item of a customized (template) solution.
 */
public class CustomizedFormContent implements Serializable {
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
