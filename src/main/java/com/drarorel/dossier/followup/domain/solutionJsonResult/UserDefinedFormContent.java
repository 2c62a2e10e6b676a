/*
 * One content entry of a user-defined row: an id and a name. createDefaultDataRow adds one with an
 * empty name and no id.
 */
package com.drarorel.dossier.followup.domain.solutionJsonResult;

import java.io.Serializable;

public class UserDefinedFormContent implements Serializable{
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
