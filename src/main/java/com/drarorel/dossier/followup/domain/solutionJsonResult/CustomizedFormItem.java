/*
 * A form row of a customized solution: BaseFormItem's fields plus a list of CustomizedFormContent
 * entries, Serializable like the solution containing it.
 */
package com.drarorel.dossier.followup.domain.solutionJsonResult;

import java.io.Serializable;
import java.util.List;

public class CustomizedFormItem extends BaseFormItem implements Serializable{
    private List<CustomizedFormContent> contents;

    public List<CustomizedFormContent> getContents() {
        return contents;
    }

    public void setContents(List<CustomizedFormContent> contents) {
        this.contents = contents;
    }
}
