/*
 * Groups solutions into two lists by type, customized and user-defined, each starting empty.
 * toList fills them from a database cursor. FollowupSolutionsJsonResult parses a server response's
 * obj into this same shape.
 */
package com.drarorel.dossier.followup.domain.solutionJsonResult;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FollowupSolutionLists {
    private List<FollowupSolution<CustomizedFormItem>> customizationList = new ArrayList<>();
    private List<FollowupSolution<UserDefinedFormItem>> userDefineList = new ArrayList<>();

    /**
     * Each row is decoded by FollowupSolution.readOneSolution and filed by its type. A row whose
     * type is neither 0 nor 1 is read but added to neither list. The raw-typed solutions go into
     * the typed lists unchecked.
     */
    public static FollowupSolutionLists toList(Cursor cursor) {
        FollowupSolutionLists obj = new FollowupSolutionLists();
        while (cursor.moveToNext()) {
            FollowupSolution solution = FollowupSolution.readOneSolution(cursor);

            if (solution.getSolutionType() == FollowupSolution.CUSTOMIZED_SOLUTION) {
                obj.getCustomizationList().add(solution);
            }
            if (solution.getSolutionType() == FollowupSolution.USERDEFINED_SOLUTION) {
                obj.getUserDefineList().add(solution);
            }
        }
        return obj;
    }

    public List<FollowupSolution<CustomizedFormItem>> getCustomizationList() {
        return customizationList;
    }

    public void setCustomizationList(List<FollowupSolution<CustomizedFormItem>> customizationList) {
        this.customizationList = customizationList;
    }

    public List<FollowupSolution<UserDefinedFormItem>> getUserDefineList() {
        return userDefineList;
    }

    public void setUserDefineList(List<FollowupSolution<UserDefinedFormItem>> userDefineList) {
        this.userDefineList = userDefineList;
    }
}
