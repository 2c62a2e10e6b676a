/*
 * Feeds a follow-up solution's form items to a list, as editable or read-only rows depending on a
 * mode fixed at construction. Items are wrapped in a MarkDelArray that deletes by setting status
 * to "0", so count and lookup go through the array's valid items rather than the raw list. In edit
 * mode the rows receive this adapter, which implements both picker listeners; its callbacks write
 * into the shared item or solution objects and refresh the list. The base date type passed to
 * every row is read from the solution on each getView call.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.db.MarkDelArray;
import com.drarorel.dossier.followup.solution.FollowupCustomSolutionContentDatePicker;
import com.drarorel.dossier.followup.solution.FollowupCustomSolutionDateTypePicker;
import com.drarorel.dossier.followup.solution.FollowupSolutionItemView;
import com.drarorel.dossier.followup.solution.FollowupUserDefinedSolutionItemView;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormItem;
import com.drarorel.dossier.followup.solution.solutionJsonResult.SolutionRemindFormDate;

/**
 * 随访单适配器
 */
public class SolutionItemsListAdapter extends BaseAdapter implements FollowupCustomSolutionContentDatePicker.OnDateChangeListener, FollowupCustomSolutionDateTypePicker.OnDateTypeChangeListener {

    /**
     * Fixed at construction, so each recycled convertView is the row class this mode creates and
     * the casts in getView hold.
     */
    private boolean isEditMode;
    private Activity activity;
    private MarkDelArray<FollowupSolutionFormItem> markDelArray;
    private FollowupSolution solution;
    private String doctorInfo;
    private String defaultSolution;

    public SolutionItemsListAdapter(Activity activity, FollowupSolution solution, String
        doctorInfo, boolean
                                            isEditMode, boolean isEnable, String defaultSolution) {
        // Deletion only flips status to "0" and isDel tests for it, so removed items stay in
        // solution.getItems() with that status.
        markDelArray = new MarkDelArray<FollowupSolutionFormItem>(solution.getItems(),
                isEnable) {
            @Override
            public void markDel(FollowupSolutionFormItem item) {
                item.setStatus("0");
            }

            @Override
            public boolean isDel(FollowupSolutionFormItem item) {
                return "0".equals(item.getStatus());
            }
        };
        this.isEditMode = isEditMode;
        this.activity = activity;
        this.solution = solution;
        this.doctorInfo = doctorInfo;
        this.defaultSolution = defaultSolution;
    }

    @Override
    public int getCount() {
        return markDelArray.getValidCount();
    }

    @Override
    public FollowupSolutionFormItem getItem(int position) {
        return markDelArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the solution's stored type only when isSelectDateType is "1", otherwise 2; a
        // non-numeric stored type makes parseInt throw NumberFormatException.
        int baseDateType;
        if ("1".equals(solution.getIsSelectDateType())) {
            baseDateType = Integer.parseInt(solution.getBaseDateType());
        } else {
            baseDateType = 2;
        }

        if (isEditMode) {
            FollowupUserDefinedSolutionItemView view = (FollowupUserDefinedSolutionItemView) convertView;
            if (view == null) {
                view = new FollowupUserDefinedSolutionItemView(activity);
            }
            // Editable rows get the whole markDelArray and this adapter as listener, plus the
            // position they are reported back with.
            view.setData(position, baseDateType, markDelArray, this, doctorInfo,
                    defaultSolution);
            return view;
        } else {
            FollowupSolutionItemView view = (FollowupSolutionItemView) convertView;
            if (view == null) {
                view = new FollowupSolutionItemView(activity);
            }
            // Read-only rows get the item itself plus its position and the valid count.
            view.setData(getItem(position), position, getCount(), baseDateType, doctorInfo,
                    solution.getSolutionType());
            return view;
        }
    }

    /**
     * Appends a default row numbered after the visible ones: with three undeleted items the new
     * one gets order number 4, whatever deleted items remain in the list.
     */
    public void addContent() {
        FollowupSolutionFormItem item = FollowupSolutionFormItem.createDefaultDataRow();
        item.setOrderNum(markDelArray.getValidCount() + 1);
        markDelArray.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void onDateChanged(int beforeOrAfter, int value, String unit, int pos) {
        // pos is used as a position among valid items, the same index getItem takes.
        FollowupSolutionFormItem item = getItem(pos);
        SolutionRemindFormDate formDate = convertToUserDefinedFormDate(value, unit);
        String newJson = JSON.toJSONString(formDate);
        // Writes only when the serialized date differs, ignoring case, or the before/after flag
        // changed, so a picker reporting the current value causes no refresh.
        if (!newJson.equalsIgnoreCase(item.getJson()) || !("" + beforeOrAfter).equals(item
                .getBeforeOrAfter())) {
            item.setJson(newJson);
            // The display name is the resource format filled with the form date's toString.
            item.setName(String.format(activity.getString(R.string
                    .followup_solution_defined_date_period), formDate.toString()));
            item.setBeforeOrAfter("" + beforeOrAfter);
            notifyDataSetChanged();
        }
    }

    /**
     * Approximates total days with fixed lengths: years 365, months 31, weeks 7, and any other
     * unit counts as days. For example 2 with "月" gives month 2 and totalDays 62; the products use
     * int arithmetic.
     */
    private SolutionRemindFormDate convertToUserDefinedFormDate(int value, String unit) {
        SolutionRemindFormDate formDate = new SolutionRemindFormDate();
        if ("年".equals(unit)) {
            formDate.setYear(value);
            formDate.setTotalDays(value * 365);
        } else if ("月".equals(unit)) {
            formDate.setMonth(value);
            formDate.setTotalDays(value * 31);
        } else if ("周".equals(unit)) {
            formDate.setWeek(value);
            formDate.setTotalDays(value * 7);
        } else {
            formDate.setDay(value);
            formDate.setTotalDays(value);
        }

        return formDate;
    }

    @Override
    public void onDateTypeChanged(int dateType) {
        // Setting the flag to "1" makes getView parse this type from now on instead of using 2.
        solution.setIsSelectDateType("1");
        solution.setBaseDateType(dateType + "");
        notifyDataSetChanged();
    }
}
