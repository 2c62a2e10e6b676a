/*
 * Lets the user choose when a follow-up plan starts and which of its reminder items the start
 * applies to, then sends that choice to the server. onCreate reads the plan, its SolutionInfo and
 * the patient id from the Intent that go builds. It keeps only the plan's items of solution item
 * type 1, picks a default item and start date, and lists the items with dates computed from that
 * start. Tapping the date area opens FollowupSetStartTimeDatePicker, and its onDateChanged
 * callback replaces startDate and redraws the list. Saving runs SetStartTimeTask, which on success
 * sets the activity result, stores the choice through FollowupDao and finishes.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.domain.solutionJsonResult.BaseFormItem;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.domain.solutionJsonResult.SolutionRemindFormDate;
import com.drarorel.dossier.followup.domain.solutionJsonResult.UserDefinedFormItem;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.AlvaTor.widgets.ToastWrapper;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 设置开始随访时间页面
 *
 */
public class FollowupSetStartTimeActivity extends Activity implements FollowupSetStartTimeDatePicker.OnDatePickerChangeListener
{
    /**
     * Pattern used both to display the start date and to send it to the server, so startTimeText
     * always holds startDate in this form.
     */
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * Keys of the extras that setResponse puts in the result Intent returned with RESULT_CODE.
     */
    public static final String SOLUTION_START_TIME = "time";
    public static final String SOLUTION_ID = "solutionId";
    public static final String SUB_ITEM_ID = "subItemId";
    public static final int RESULT_CODE = 100;
    private FollowupSolution<? extends BaseFormItem> solutionItem;
    private TextView saveButton;
    private LinearLayout timeArea;
    private TextView backButton;
    private ListView listView;
    private RemindContentAdapter adapter;
    /**
     * Only the plan's items whose solution item type is 1; list positions index straight into this
     * list.
     */
    private List<BaseFormItem> items;
    private DateTime startDate;
    private TextView startTimeText;
    private String patientId;
    /**
     * Item id of the chosen reminder: taken from SolutionInfo, replaced by the first item's id
     * when it is 0, and changed by list taps.
     */
    private int selectedSubItemId;
    /**
     * Copied from the plan: 0 shows each item's own name, 1 shows the name of a user-defined
     * item's first content entry.
     */
    private int solutionType;
    private SolutionInfo solutionInfo;
    /**
     * Keys of the extras that go packs and init reads back.
     */
    public static final String PATIENT_ID = "patientId";
    public static final String SOLUTION_INFO = "solutionInfo";
    public static final String SOLUTION_ITEM = "solutionItem";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView must run before init, which fills startTimeText and listView, and before
        // initListener, which attaches handlers to those views.
        setContentView(R.layout.followup_set_begin_time);
        initView();
        init();
        initListener();
        setDefaultStartPeriod();
    }

    private void setDefaultStartPeriod()
    {

    }

    private void initListener()
    {
        timeArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // startDate is the picker's initial value, and this activity receives the picked
                // date through onDateChanged.
                FollowupSetStartTimeDatePicker.showDatePicker(FollowupSetStartTimeActivity.this, startDate,
                        FollowupSetStartTimeActivity.this);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FollowupSetStartTimeActivity.this.finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The network call runs off the main thread, and the result is handled in
                // onPostExecute.
                new SetStartTimeTask().execute();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Selection is kept by item id, not position; the redraw lets getView move the
                // check mark.
                selectedSubItemId = items.get(position).getItemId();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void init()
    {
        solutionInfo = (SolutionInfo) getIntent().getSerializableExtra(SOLUTION_INFO);
        solutionItem = (FollowupSolution) getIntent().getSerializableExtra(SOLUTION_ITEM);
        patientId = getIntent().getStringExtra(PATIENT_ID);
        solutionType = solutionItem.getSolutionType();
        // initRemindItems must run before setSelectedSubItemId, because the fallback reads the
        // first entry of items.
        items = initRemindItems();
        setSelectedSubItemId();
        startDate = setStartTime();
        adapter = new RemindContentAdapter();
        listView.setAdapter(adapter);
        startTimeText.setText(startDate.toString(YYYY_MM_DD));
    }

    /**
     * Returns an empty list when there is no plan; otherwise it keeps the non-null items of
     * solution item type 1 in plan order.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private List initRemindItems()
    {
        List remindItems = null;
        if (solutionItem == null)
        {
            remindItems = new ArrayList();
        }
        else
        {
            remindItems = new ArrayList();
            for (BaseFormItem item : solutionItem.getItems())
            {
                if ((item != null) && (item.getSolutionItemType() == 1))
                {
                    remindItems.add(item);
                }
            }
        }
        return remindItems;
    }

    private void setSelectedSubItemId()
    {
        // A sub item id of 0 counts as no saved choice, so the first item is used; with no items
        // it stays 0.
        selectedSubItemId = solutionInfo.getSubItemId();
        if ((selectedSubItemId == 0) && items.size() > 0)
        {
            selectedSubItemId = items.get(0).getItemId();
        }

    }

    private DateTime setStartTime()
    {
        // Uses the saved base date when it is present and not blank, otherwise the current moment;
        // DateTime.parse reads ISO text such as the yyyy-MM-dd form this screen writes.
        return ((solutionInfo != null) && StringUtils.isNotBlank(solutionInfo.getBaseDate())) ? DateTime
                .parse(solutionInfo.getBaseDate()) : DateTime.now();
    }

    private void initView()
    {
        backButton = (TextView) this.findViewById(R.id.set_followup_start_time_back);
        saveButton = (TextView) this.findViewById(R.id.set_followup_start_time_save);
        timeArea = (LinearLayout) this.findViewById(R.id.set_followup_start_time);
        listView = (ListView) this.findViewById(R.id.set_followup_start_time_listView);
        startTimeText = (TextView) this.findViewById(R.id.followup_begin_execute_time);
    }

    /**
     * Starts this screen for a result with request code 0; the caller gets RESULT_CODE and the
     * extras from setResponse only after a successful save.
     */
    public static void go(Activity activity, FollowupSolution solutionItem, String patientId, SolutionInfo solutionInfo)
    {
        // 打开患者随访设置界面
        Intent intent = new Intent();
        intent.setClass(activity, FollowupSetStartTimeActivity.class);
        intent.putExtra(PATIENT_ID, patientId);
        intent.putExtra(SOLUTION_INFO, solutionInfo);
        intent.putExtra(SOLUTION_ITEM, solutionItem);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onDateChanged(int year, int month, int day)
    {
        // Time is set to midnight; the redraw is needed because every row's date is derived from
        // startDate.
        startDate = new DateTime(year, month, day, 0, 0, 0);
        startTimeText.setText(startDate.toString(YYYY_MM_DD));
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws each item with its due date and a check mark; containsCheckedItem is recomputed
     * whenever row 0 is drawn and read by rows drawn after it.
     */
    private class RemindContentAdapter extends BaseAdapter
    {
        private boolean containsCheckedItem;

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public BaseFormItem getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh Holder is made on each call but replaced by the tagged one when convertView
            // is reused.
            Holder holder = new Holder();
            if (convertView == null)
            {
                convertView = LayoutInflater.from(FollowupSetStartTimeActivity.this).inflate(
                        R.layout.followup_set_begin_time_listview_item, null);
                holder.checkBox = (TextView) convertView.findViewById(R.id.followup_begin_time_choose_button);
                holder.date = (TextView) convertView.findViewById(R.id.set_begin_time_listview_item_date);
                holder.remindContent = (TextView) convertView.findViewById(R.id.set_begin_time_listview_item_content);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }
            if (position == 0)
            {
                containsCheckedItem = initContainsCheckedItem();
            }
            BaseFormItem item = getItem(position);
            if (solutionType == 0)
            {
                holder.remindContent.setText(item.getName());
            }
            if (solutionType == 1)
            {
                holder.remindContent.setText(((UserDefinedFormItem) item).getContents().get(0)
                        .getName());
            }
            holder.date.setText(getDateTime(position));
            // Reset to unselected first, because a recycled row may still carry a selected
            // background.
            holder.checkBox.setBackgroundResource(R.drawable.unselected);
            if (shouldCheckItem(position, item))
            {
                holder.checkBox.setBackgroundResource(R.drawable.selected);
            }
            return convertView;
        }

        /**
         * True when any item's id equals selectedSubItemId.
         */
        private boolean initContainsCheckedItem()
        {
            boolean contains = false;
            for (BaseFormItem item : items)
            {
                if (item.getItemId() == selectedSubItemId)
                {
                    contains = true;
                    break;
                }
            }
            return contains;
        }

        private boolean shouldCheckItem(int position, BaseFormItem item)
        {
            // If the selected id matches no item, row 0 shows as checked; otherwise only the
            // matching row does. For example, with ids 5, 7 and 9, a selection of 7 checks row 1,
            // and a selection of 3 checks row 0.
            return (!containsCheckedItem && (position == 0)) || (containsCheckedItem && (item.getItemId() == selectedSubItemId));
        }

        /**
         * Offsets are cumulative: row n applies the offsets of items 0 through n in turn on top of
         * startDate. For example, with offsets of one month and then two weeks plus three days,
         * row 1 is one month, two weeks and three days after the start. Returns an empty string if
         * any of those items' JSON parses to null.
         */
        private String getDateTime(int position)
        {
            DateTime result = startDate;
            for (int i = 0; i <= position; i++)
            {
                // Drawing row n parses n + 1 JSON strings, because earlier items are parsed again
                // for each row.
                SolutionRemindFormDate date = JSON.parseObject(items.get(i).getJson(), SolutionRemindFormDate.class);
                if (date == null)
                {
                    return "";
                }
                if (date.getYear() > 0)
                {
                    result = result.plusYears(date.getYear());
                }
                if (date.getMonth() > 0)
                {
                    result = result.plusMonths(date.getMonth());
                }
                if (date.getWeek() > 0)
                {
                    result = result.plusWeeks(date.getWeek());
                }
                // Days are added without a check, so a negative day moves the date back, while
                // year, month and week only apply when positive.
                result = result.plusDays(date.getDay());
            }
            return result.toString(YYYY_MM_DD);
        }

        private class Holder
        {
            private TextView checkBox;
            private TextView date;
            private TextView remindContent;
        }
    }

    /**
     * Builds a new SolutionInfo rather than editing the one passed in, and stores it locally for
     * this patient; the base date is the displayed yyyy-MM-dd text.
     */
    private void updateSolutionInfo()
    {
        SolutionInfo solutionInfo = new SolutionInfo();
        solutionInfo.setSolutionName(solutionItem.getName());
        solutionInfo.setSolutionUID(solutionItem.getSolutionUID());
        solutionInfo.setBaseDate(startTimeText.getText().toString());
        solutionInfo.setSolutionSubItemID(selectedSubItemId);
        FollowupDao.getInstance().updateFamilyListSolutionInfo(patientId, solutionInfo);
    }

    private void setResponse()
    {
        Intent intent = new Intent();
        intent.putExtra(SOLUTION_ID, solutionItem.getSolutionUID());
        intent.putExtra(SOLUTION_START_TIME, startTimeText.getText().toString());
        intent.putExtra(SUB_ITEM_ID, selectedSubItemId);
        setResult(RESULT_CODE, intent);
    }

    private class SetStartTimeTask extends AsyncTask<Void, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Start date and sub item id are sent as strings; a null response counts as failure.
            String setStartTimeJson = HttpServese.setFollowupStartTime(patientId,
                    startDate.toString(YYYY_MM_DD), solutionItem.getSolutionUID(), String.valueOf(selectedSubItemId));
            if (setStartTimeJson == null)
            {
                return false;
            }
            BaseJsonResult result = BaseJsonResult.parse(setStartTimeJson);
            // The outcome is the result field of the server's parsed JSON.
            return result.result;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(FollowupSetStartTimeActivity.this, "",
                    getString(R.string.followup_solution_start_time_setting));
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            ProgressDialogWrapper.dismissLoading();
            // On failure the screen stays open, so the user can save again.
            if (!result)
            {
                ToastWrapper.showText(FollowupSetStartTimeActivity.this,
                        getString(R.string.followup_solution_set_start_time_failed));
            }
            else
            {
                ToastWrapper.showText(FollowupSetStartTimeActivity.this,
                        getString(R.string.followup_solution_set_start_time_success));
                // setResult is called before finish, so the caller receives these extras.
                setResponse();
                updateSolutionInfo();
                FollowupSetStartTimeActivity.this.finish();
            }

        }
    }
}
