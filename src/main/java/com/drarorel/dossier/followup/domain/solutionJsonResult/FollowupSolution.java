/*
 * Holds one follow-up solution, generic over its row type: CustomizedFormItem rows when
 * solutionType is CUSTOMIZED_SOLUTION, UserDefinedFormItem rows otherwise. It converts to and from
 * a database row. asContentValues writes each field to a named column, storing the items list as
 * one JSON string. readOneSolution reads those columns back and uses the stored type to choose
 * which row class the JSON is parsed into. createDefaultSolutionForCreation builds a blank
 * user-defined solution with three default rows.
 */
package com.drarorel.dossier.followup.domain.solutionJsonResult;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowupSolution<T> extends SolutionBase implements Serializable {
    /**
     * Values for solutionType; readOneSolution treats any value other than CUSTOMIZED_SOLUTION as
     * user-defined.
     */
    public static final int CUSTOMIZED_SOLUTION = 0;
    public static final int USERDEFINED_SOLUTION = 1;

    private String solutionUID;
    private int solutionType;
    private String name;
    private String remark;
    private String patientsCount;
    private String templateURL;
    private List<T> items;

    /**
     * Set only by createDefaultSolutionForCreation. asContentValues writes the current user
     * instead of this field, and readOneSolution leaves it null.
     */
    private String userId;

    /**
     * Gives a fresh UID, an empty name, a count of "0", the current user and the user-defined
     * type. The loop builds three rows and numbers them 1 to 3, replacing the 0 that
     * createDefaultDataRow sets. Only the first row has its reminder replaced by a new
     * SolutionRemindFormDate with every field 0, and it takes its name from a string resource.
     * Rows 2 and 3 keep the default two-week, 14-day reminder.
     */
    public static FollowupSolution<UserDefinedFormItem> createDefaultSolutionForCreation() {
        FollowupSolution<UserDefinedFormItem> solution = new FollowupSolution<>();
        solution.setSolutionUID(SystemUtils.getUid());
        solution.setName("");
        solution.setPatientsCount("0");
        solution.setUserId(Util.getCurrentUserId(XSLApplication.getInstance()));
        solution.setSolutionType(USERDEFINED_SOLUTION);

        List<UserDefinedFormItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            UserDefinedFormItem row = UserDefinedFormItem.createDefaultDataRow();
            if (i == 0) {
                row.setJson(JSON.toJSONString(new SolutionRemindFormDate()));
                row.setName(XSLApplication.getInstance().getString(R.string.followup_solution_item_firstTime));
            }
            row.setOrderNum(i + 1);
            items.add(row);
        }
        solution.setItems(items);
        return solution;
    }

    public String getTemplateURL() {
        return templateURL;
    }

    public void setTemplateURL(String templateURL) {
        this.templateURL = templateURL;
    }

    public String getSolutionUID() {
        return solutionUID;
    }

    public void setSolutionUID(String solutionUID) {
        this.solutionUID = solutionUID;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPatientsCount() {
        return patientsCount;
    }

    public void setPatientsCount(String patientsCount) {
        this.patientsCount = patientsCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getSolutionType() {
        return solutionType;
    }

    public void setSolutionType(int solutionType) {
        this.solutionType = solutionType;
    }

    /**
     * SolutionType is stored as an int so readOneSolution can read it back with intValue. The
     * items list is flattened to a JSON array string that does not record its element class, which
     * is why the reader relies on the type column.
     */
    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();
        values.put("UserId", Util.getCurrentUserId(XSLApplication.getInstance()));
        values.put("Items", JSON.toJSONString(this.getItems()));
        values.put("Name", this.getName());
        values.put("PatientsCount", this.getPatientsCount());
        values.put("Remark", this.getRemark());
        values.put("SolutionUID", this.getSolutionUID());
        values.put("TemplateURL", this.getTemplateURL());
        values.put("SolutionType", this.getSolutionType());

        return values;
    }

    /**
     * Advances from the cursor's current position: a fresh cursor yields every row, a partly read
     * cursor yields only the rest, and an empty cursor gives an empty list.
     */
    public static List<FollowupSolution> toList(Cursor cursor) {
        List<FollowupSolution> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            FollowupSolution solution = readOneSolution(cursor);
            result.add(solution);
        }
        return result;
    }

    public static FollowupSolution readOneSolution(Cursor cursor) {
        int solutionType = DatabaseUtil.intValue(cursor, "SolutionType");

        FollowupSolution solution;
        List items = new ArrayList<>();

        // Raw types are needed here because the row class is known only at runtime; the same Items
        // column is parsed as CustomizedFormItem or UserDefinedFormItem depending on the type.
        if (solutionType == CUSTOMIZED_SOLUTION) {
            solution = new FollowupSolution<CustomizedFormItem>();

            String values = DatabaseUtil.stringValue(cursor, "Items");
            items = JSON.parseArray(values, CustomizedFormItem.class);
            solution.setItems(items);
        } else {
            solution = new FollowupSolution<UserDefinedFormItem>();

            String values = DatabaseUtil.stringValue(cursor, "Items");
            items = JSON.parseArray(values, UserDefinedFormItem.class);
            solution.setItems(items);
        }

        solution.setName(DatabaseUtil.stringValue(cursor, "Name"));
        solution.setPatientsCount(DatabaseUtil.stringValue(cursor, "PatientsCount"));
        solution.setRemark(DatabaseUtil.stringValue(cursor, "Remark"));
        solution.setSolutionUID(DatabaseUtil.stringValue(cursor, "SolutionUID"));
        solution.setTemplateURL(DatabaseUtil.stringValue(cursor, "TemplateURL"));
        solution.setSolutionType(DatabaseUtil.intValue(cursor, "SolutionType"));

        return solution;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
