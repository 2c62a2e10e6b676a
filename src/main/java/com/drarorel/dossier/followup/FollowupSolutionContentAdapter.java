/*
 * Binds a list of user-defined reminder items to rows that show a numbered reminder text and, for
 * every row after the first, a date span parsed from the item's JSON. In edit mode, rows show an
 * EditText whose watcher writes each edit straight back into the item list. Edit mode also shows a
 * delete control and opens a date picker whose result comes back through onDateChanged. Deletes
 * and date changes mutate the list object passed in by the caller, then call notifyDataSetChanged
 * so the rows rebind.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.solutionJsonResult.SolutionRemindFormDate;
import com.drarorel.dossier.followup.domain.solutionJsonResult.UserDefinedFormItem;

import java.util.List;

public class FollowupSolutionContentAdapter extends BaseAdapter implements FollowupCustomSolutionContentDatePicker.OnDateChangeListener
{
    /**
     * This is the caller's list itself, not a copy, so edits, deletes and date changes made here
     * are visible to whoever passed it in.
     */
    private List<UserDefinedFormItem> formItems;
    private Activity activity;
    /**
     * Fixed at construction; for every row it decides whether the text is editable and whether the
     * delete and date controls are active.
     */
    private boolean isEditMode;

    /**
     * One listener instance is shared by all rows and created lazily; it finds the row to delete
     * through the index stored in the button's tag.
     */
    private DeleteRemindOnClickListener deleteListener;

    public FollowupSolutionContentAdapter(Activity activity, List<UserDefinedFormItem> followupContentList, boolean isEditMode)
    {
        this.formItems = followupContentList;
        this.activity = activity;
        this.isEditMode = isEditMode;
    }

    @Override
    public int getCount()
    {
        return formItems.size();
    }

    @Override
    public UserDefinedFormItem getItem(int position)
    {
        return formItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so after a delete the ids of all later rows shift down by one.
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        Holder holder;
        if (convertView == null)
        {
            holder = new Holder();
            // Only a fresh inflate creates a holder; recycled rows reuse the holder kept in their
            // tag, so each bind step below has to set visibility explicitly instead of relying on
            // layout defaults.
            convertView = LayoutInflater.from(activity).inflate(R.layout.followup_solution_defined_listview_item, null);
            initHolder(convertView, holder);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        getUserDefinedSolutionItemView(index, holder);
        return convertView;
    }

    private void initHolder(View convertView, Holder holder)
    {
        holder.removeArea = (LinearLayout) convertView.findViewById(R.id.followup_defined_item_remove_area);
        holder.remindNumber = (TextView) convertView.findViewById(R.id.followup_defined_item_remind_number);
        holder.remindContent = (TextView) convertView.findViewById(R.id.followup_defined_item_remind_content);
        holder.editRemindContent = (EditText) convertView.findViewById(R.id.followup_defined_item_remind_content_edit);
        holder.itemDateArea = (RelativeLayout) convertView.findViewById(R.id.followup_defined_item_data_row);
        holder.firstRow = (TextView) convertView.findViewById(R.id.followup_defined_item_first);
        holder.datePeriod = (TextView) convertView.findViewById(R.id.followup_defined_item_period);
        holder.deleteRemind = (TextView) convertView.findViewById(R.id.followup_solution_delete_button);
        holder.dateMore = (TextView) convertView.findViewById(R.id.followup_defined_item_date_more);
    }

    private void getUserDefinedSolutionItemView(int index, Holder holder)
    {
        UserDefinedFormItem item = getItem(index);
        // Displayed numbers are one-based, so position 0 shows as 1.
        holder.remindNumber.setText(String.format(activity.getString(R.string.remind_content_order_number), (index + 1)));
        initRemindContent(holder, item, index);

        // The first item gets the first-time row instead of a date span and a delete button, so
        // this adapter offers no way to remove it.
        if (index == 0)
        {
            showFirstTimeText(holder);
        }
        else
        {
            initDeleteButton(holder, index);
            showDateSpan(holder, item, index);
        }
    }

    private void initRemindContent(Holder holder, UserDefinedFormItem item, int index)
    {
        // Only the first content entry of each item is shown and edited, so every item needs at
        // least one entry.
        String contentString = item.getContents().get(0).getName();
        if (isEditMode)
        {
            holder.editRemindContent.setVisibility(View.VISIBLE);
            // The watcher from a previous bind is kept in the EditText's tag and detached before
            // setText. Otherwise setting this row's text would fire the old watcher and overwrite
            // the name of the item the recycled view showed before.
            RemindContentTextChangeListener textChangeListener = (RemindContentTextChangeListener) holder.editRemindContent.getTag();
            holder.editRemindContent.removeTextChangedListener(textChangeListener);
            holder.editRemindContent.setText(contentString);
            // A new watcher bound to this position takes its place, so typing updates the current
            // item.
            RemindContentTextChangeListener textChangeListener1 = new RemindContentTextChangeListener(index);
            holder.editRemindContent.setTag(textChangeListener1);
            holder.editRemindContent.addTextChangedListener(textChangeListener1);
            holder.remindContent.setVisibility(View.GONE);
        }
        else
        {
            holder.editRemindContent.setVisibility(View.GONE);
            holder.remindContent.setVisibility(View.VISIBLE);
            holder.remindContent.setText(contentString);
        }
    }

    private void initDeleteButton(Holder holder, int index)
    {
        if (!isEditMode)
        {
            holder.removeArea.setVisibility(View.GONE);
        }
        else
        {
            holder.removeArea.setVisibility(View.VISIBLE);
            // The position travels in the tag because the listener is shared; it is rewritten on
            // every bind, so after notifyDataSetChanged it matches the current list.
            holder.deleteRemind.setTag(index);
            if (deleteListener == null)
            {
                deleteListener = new DeleteRemindOnClickListener();
            }
            holder.deleteRemind.setOnClickListener(deleteListener);
        }
    }

    private void showDateSpan(Holder holder, UserDefinedFormItem item, int index)
    {
        holder.itemDateArea.setVisibility(View.VISIBLE);
        // The first-time row and the "more" indicator are reset here because a recycled view may
        // last have shown the first item or an edit-mode row.
        holder.firstRow.setVisibility(View.GONE);
        holder.dateMore.setVisibility(View.GONE);
        // The item's JSON must parse to a SolutionRemindFormDate, whose toString supplies the
        // displayed period.
        holder.datePeriod.setText(JSON.parseObject(item.getJson(), SolutionRemindFormDate.class).toString());

        if (isEditMode)
        {
            holder.itemDateArea.setTag(index);
            // A new listener is created on each bind; the index in the tag tells it which item to
            // open in the picker.
            holder.itemDateArea.setOnClickListener(new DateSpanOnclickListener());
            holder.dateMore.setVisibility(View.VISIBLE);
        }
    }

    private void showFirstTimeText(Holder holder)
    {
        holder.itemDateArea.setVisibility(View.GONE);
        holder.firstRow.setVisibility(View.VISIBLE);
        // Hidden first for the recycled-view case; in edit mode it becomes INVISIBLE instead,
        // which keeps its layout space so the first row lines up with rows that show delete
        // controls.
        holder.removeArea.setVisibility(View.GONE);

        if (isEditMode)
        {
            holder.removeArea.setVisibility(View.INVISIBLE);
        }
    }

    private class DateSpanOnclickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            int index = (Integer) view.getTag();
            // Re-reads the stored JSON so the picker starts from the item's current span; passing
            // this adapter sends the picked value back to onDateChanged with the same index.
            SolutionRemindFormDate itemDate = JSON.parseObject(formItems.get(index).getJson(), SolutionRemindFormDate.class);
            FollowupCustomSolutionContentDatePicker.showDateSpanPicker(activity, itemDate, index, FollowupSolutionContentAdapter.this);
        }
    }

    private class DeleteRemindOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            int index = (Integer) view.getTag();
            // The unboxed int selects remove-by-position; later items move up, and their tags are
            // rewritten by the rebind that follows.
            formItems.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDateChanged(int value, String unit, int index)
    {
        SolutionRemindFormDate newDate = convertToUserDefinedFormDate(value, unit);

        String newDateString = JSON.toJSONString(newDate);
        String oldDateString = formItems.get(index).getJson();
        // Nothing is written or redrawn when the serialized span equals the stored JSON, compared
        // ignoring case.
        if (newDateString != null && !newDateString.equalsIgnoreCase(oldDateString))
        {
            formItems.get(index).setJson(newDateString);
            // The item name is rebuilt from the string resource and the span text, so it stays in
            // step with the new JSON.
            formItems.get(index).setName(String.format(activity.getString(R.string.followup_solution_defined_date_period), newDate.toString()));
            notifyDataSetChanged();
        }
    }

    private SolutionRemindFormDate convertToUserDefinedFormDate(int value, String unit)
    {
        SolutionRemindFormDate newDate = new SolutionRemindFormDate();
        if ("年".equals(unit))
        {
            newDate.setYear(value);
            newDate.setTotalDays(value * 365);
        }
        else if ("月".equals(unit))
        {
            newDate.setMonth(value);
            newDate.setTotalDays(value * 31);
        }
        else if ("周".equals(unit))
        {
            newDate.setWeek(value);
            newDate.setTotalDays(value * 7);
        }
        else
        {
            newDate.setDay(value);
            newDate.setTotalDays(value);
        }
        return newDate;
    }

    private class Holder
    {
        private LinearLayout removeArea;
        private TextView remindNumber;
        private TextView remindContent;
        private EditText editRemindContent;
        private RelativeLayout itemDateArea;
        private TextView firstRow;
        private TextView datePeriod;
        private TextView deleteRemind;
        private TextView dateMore;
    }

    private class RemindContentTextChangeListener implements TextWatcher
    {
        private int position;

        public RemindContentTextChangeListener(int position)
        {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Writes on every edit, so the list always holds the latest text without a separate
            // save step; the position is fixed when the watcher is created during binding.
            formItems.get(position).getContents().get(0).setName(s.toString());
        }
    }

}
