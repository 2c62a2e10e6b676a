/*
 * A row of a user-defined solution: BaseFormItem's fields plus its content entries.
 * createDefaultDataRow builds the default row that
 * FollowupSolution.createDefaultSolutionForCreation uses three times.
 */
package com.drarorel.dossier.followup.domain.solutionJsonResult;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserDefinedFormItem extends BaseFormItem implements Serializable {

    private List<UserDefinedFormContent> contents;

    /**
     * The default row has a two-week reminder (week 2, totalDays 14) stored as JSON. Its name
     * comes from formatting a string resource with the reminder's label, "2周". Status is "1",
     * order is 0, and the row holds one blank content entry. The first setName("") is overwritten
     * by the formatted name.
     */
    public static UserDefinedFormItem createDefaultDataRow() {
        UserDefinedFormItem row = new UserDefinedFormItem();
        row.setName("");
        SolutionRemindFormDate remind = new SolutionRemindFormDate();
        remind.setWeek(2);
        remind.setTotalDays(14);
        row.setJson(JSON.toJSONString(remind));
        row.setName(String.format(XSLApplication.getInstance().getString(R.string.followup_solution_defined_date_period), remind.toString()));
        row.setStatus("1");
        row.setOrderNum(0);

        //创建一个空的
        List<UserDefinedFormContent> contents = new ArrayList<>();
        UserDefinedFormContent userDefinedFormContent = new UserDefinedFormContent();
        userDefinedFormContent.setName("");
        contents.add(userDefinedFormContent);
        row.setContents(contents);

        return row;
    }

    public List<UserDefinedFormContent> getContents() {
        return contents;
    }

    public void setContents(List<UserDefinedFormContent> contents) {
        this.contents = contents;
    }
}
