/*
 * Lets the user pick the base date from which a followup solution starts for one patient, previews
 * the solution's reminder items against that date, and saves it. Launch data arrives through
 * intent extras built by go. onCreate then binds the views, reads the extras and derives the
 * reminder list, the default date and the selected sub-item before wiring the listeners. Picking a
 * date in FollowupSetStartTimeDatePicker calls back onDateChanged, which updates startDate and
 * recomputes which reminders the adapter shows. Saving posts the date to the server and, on
 * success, returns the choice as an activity result, stores it through FollowupDao and finishes.
 */
package com.drarorel.dossier.followup.solution;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormItem;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/************************************************************
模块: 随访管理-自定义随访方案
描述: 方案开始时间设置界面
功能: {@link #setSolutionStartTime()}
 ************************************************************/
public class FollowupSetStartTimeActivity extends BaseActivity implements FollowupSetStartTimeDatePicker.OnDatePickerChangeListener
{
    /**
     * Pattern for the date sent to the server and parsed from stored base dates; the Chinese
     * pattern below is used only for the text shown in startTimeText.
     */
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYYMMDD_CHINESE = "yyyy年MM月dd日";
    /**
     * Result code set by setResponse after a successful save; go starts this activity with request
     * code 0.
     */
    public static final int RESULT_CODE = 100;
    public static final String SOLUTION_INFO = "solutionInfo";//在详情页面中传递的方案信息
    
    public static final String SOLUTION_ITEM = "solutionItem";//普通的方案信息
    
    public static final String IS_FIRST_SET = "isFirstSet";
    
    public static final String PATIENT_ID = "patientId";
    
    public static final String SOLUTION_ID = "solutionId";
    
    public static final String SOLUTION_NAME = "solutionName";
    
    public static final String SOLUTION_START_TIME = "time";
    
    public static final String SUB_ITEM_ID = "subItemId";
    
    private FollowupSolution solutionItem;
    
    private TextView saveButton, startTimeText, forgotDate, solutionTip;
    
    private LinearLayout back;
    
    private Date startDate;
    
    private RemindContentAdapter adapter;
    
    private ListView listView;
    
    /**
     * Holds only the solution's items whose item type is 1, in the solution's order; the adapter
     * reads this list through an offset.
     */
    private List<FollowupSolutionFormItem> items;
    
    private int solutionType;
    
    /**
     * Sub-item id that is returned in the result and stored locally; it stays 0 when there is no
     * SolutionInfo and no items.
     */
    private int selectedSubItemId;
    
    private SolutionInfo solutionInfo;
    
    /**
     * Label of the solution's base date type, used in the placeholder, the reminder rows and the
     * toast asking the user to choose; it stays empty until init reads it.
     */
    private String baseDateType = "";
    
    /**
     * False means a base date already exists in solutionInfo, which getStartTime then parses, so
     * solutionInfo must be present in that case.
     */
    private boolean isFirstSet = true;
    
    private String patientId;
    
    /**
     * @param activity 打开来源
     * @param solution 方案信息，通过其包含的BaseDateType获得该方案的基准日
     * @param patientId 患者id，设置起始时间用
     * @param solutionInfo 方案的个人信息
     * @param isFirstSet 是否第一次设置，为true时先不显示提醒列表
     */
    public static void go(Activity activity, FollowupSolution solution,
            String patientId, SolutionInfo solutionInfo,
            boolean isFirstSet)
    {
        Intent intent = new Intent(activity,
                FollowupSetStartTimeActivity.class);
        intent.putExtra(PATIENT_ID, patientId);
        intent.putExtra(SOLUTION_INFO, solutionInfo);
        intent.putExtra(SOLUTION_ITEM, solution);
        intent.putExtra(IS_FIRST_SET, isFirstSet);
        // The caller receives RESULT_CODE in onActivityResult, with the chosen solution, date and
        // sub-item as extras.
        activity.startActivityForResult(intent, 0);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_set_begin_time);
        // initView must run first, because init sets the adapter on listView and writes
        // solutionTip, and initListener attaches handlers to the views found there.
        initView();
        init();
        initListener();
        MedChartDataAnalyzer.trackPageView("自定义随访方案页");
    }
    
    private void initTitleBar()
    {
        back = findViewById(R.id.back_title_back);
        TextView title = findViewById(R.id.back_title_title);
        title.setText(R.string.set_auto_remind);
    }
    
    private void initListener()
    {
        forgotDate.setOnClickListener(v -> {
            DialogUtil.showMsgTips(FollowupSetStartTimeActivity.this,
                    "您可以查询患者病历，来确定日期");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        startTimeText.setOnClickListener(v -> {
            FollowupSetStartTimeDatePicker.showDatePicker(
                    FollowupSetStartTimeActivity.this, startDate,
                    FollowupSetStartTimeActivity.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        back.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        saveButton.setOnClickListener(v -> {
            // The label still holds the "选择" placeholder from setValues until a date is picked, so
            // a first-time user cannot save the default date without choosing one.
            if (startTimeText.getText()
                    .toString()
                    .contains("选择"))
            {
                ToastWrapper.showText("请先选择" + baseDateType);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The request runs asynchronously, so the analytics event below is sent at once,
            // before the server answers.
            setSolutionStartTime();
            MedChartDataAnalyzerHelper.trackSolutionBound(solutionItem.getSolutionUID(), solutionItem.getName(), patientId);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        solutionTip.setOnClickListener(v -> {
            if (solutionItem != null)
            {
                FollowupUserdefinedSolutionPreviewActivity.goNoEditable(
                        FollowupSetStartTimeActivity.this, solutionItem);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
    
    private void init()
    {
        Intent intent = getIntent();
        solutionInfo = intent.getParcelableExtra(SOLUTION_INFO);
        solutionItem = intent.getParcelableExtra(SOLUTION_ITEM);
        isFirstSet = intent.getBooleanExtra(IS_FIRST_SET, true);
        patientId = intent.getStringExtra(PATIENT_ID);
        // solutionItem is dereferenced here, so the SOLUTION_ITEM extra is required.
        solutionType = solutionItem.getSolutionType();
        // Order matters: setSelectedSubItemId reads items, and the adapter's notifyDataSetChanged
        // reads both items and startDate, so both are set before the adapter is attached.
        items = initRemindItems();
        setSelectedSubItemId();
        startDate = getStartTime();
        adapter = new RemindContentAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // This is read before setValues, which puts it into the placeholder text.
        baseDateType = solutionItem.getBaseDateTypeStr();
        setValues();
        String solutionName = solutionItem != null
                && !StringUtils.isBlank(solutionItem.getName())
                ? solutionItem.getName()
                : "随访方案";
        String text = String.format(
                getResources().getString(
                        R.string.set_followup_begin_execute_time),
                solutionName, baseDateType);
        // Colors the span from offset 5 to 5 plus the name length in the formatted text; for a
        // four-character name that is offsets 5 to 9.
        solutionTip.setText(
                StringUtils.colorString(text, 5, 5 + solutionName.length(),
                        Color.parseColor("#3895e8")));
    }
    
    private void setValues()
    {
        if (isFirstSet)
        {
            startTimeText.setText("选择" + baseDateType);
            // The reminder list stays hidden until onDateChanged shows it; INVISIBLE keeps its
            // layout space.
            listView.setVisibility(View.INVISIBLE);
        }
        else
        {
            startTimeText.setText(
                    DateUtil.formatDate(startDate, YYYYMMDD_CHINESE));
        }
    }
    
    /**
     * Keeps only non-null items whose getSolutionItemType() is 1; for example, items of types 1, 2
     * and 1 yield the first and the third.
     */
    private List<FollowupSolutionFormItem> initRemindItems()
    {
        if (solutionItem == null)
        {
            return new ArrayList<>();
        }
        List<FollowupSolutionFormItem> result = new ArrayList<>();
        List<FollowupSolutionFormItem> items = solutionItem.getItems();
        for (FollowupSolutionFormItem solutionFormsItem : items)
        {
            if (solutionFormsItem != null
                    && solutionFormsItem.getSolutionItemType() == 1)
            {
                result.add(solutionFormsItem);
            }
        }
        return result;
    }
    
    private void setSelectedSubItemId()
    {
        // Falls back to the first reminder item when no sub-item is stored (info is null or its id
        // is 0) and keeps the stored id otherwise; with no info and no items the value stays 0.
        if ((solutionInfo == null || solutionInfo.getSubItemId() == 0)
                && items.size() > 0)
        {
            selectedSubItemId = items.get(0).getItemId();
        }
        else if (solutionInfo != null)
        {
            selectedSubItemId = solutionInfo.getSubItemId();
        }
    }
    
    private Date getStartTime()
    {
        // A first-time set defaults to now; otherwise the stored base date is parsed with the
        // yyyy-MM-dd pattern.
        return !isFirstSet
                ? DateUtil.parseDate(solutionInfo.getBaseDate(),
                YYYY_MM_DD)
                :new Date();
    }
    
    private void initView()
    {
        initTitleBar();
        forgotDate = findViewById(
                R.id.set_followup_start_tips_forgot_date);
        listView = findViewById(
                R.id.set_followup_start_time_listView);
        startTimeText = findViewById(R.id.followup_begin_execute_time);
        saveButton = findViewById(R.id.set_followup_start_time_confirm);
        solutionTip = findViewById(R.id.set_followup_start_time_hint);
    }
    
    @Override
    public void onDateChanged(int year, int month, int day)
    {
        // The picker reports a 1-based month (its month wheel runs from 1 to 12), so one is
        // subtracted before the value is passed to getDateOf.
        startDate = DateUtil.getDateOf(year, month - 1, day);
        String date = DateUtil.formatDate(startDate, YYYYMMDD_CHINESE);
        startTimeText.setText(date);
        // Shows the list even on a first set, then reruns the adapter's window calculation against
        // the new date.
        listView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 设置方案开始时间
     */
    private void setSolutionStartTime()
    {
        ProgressDialogWrapper.showDialog(this, "",
                getString(R.string.followup_solution_start_time_setting));
        // The network call runs on the io scheduler and the response operator is lifted. The
        // success handler runs on the main thread, so it can touch views and finish the activity,
        // and errors go to MedChartDefaultErrorHandler.
        addSubscription(
                MedChartHttpClient.getServiceInstance()
                        .setFollowupStartTime(getSetStartTimeBody())
                        .subscribeOn(Schedulers.io())
                        .lift(new MedChartHttpResponseWithoutDataOperator<>())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            ProgressDialogWrapper.dismissLoading();
                            ToastWrapper.showText(getString(
                                    R.string.followup_solution_set_start_time_success));
                            // setResult must come before finish for the caller to receive it. Both
                            // the result and the local record take the date from the displayed
                            // text, converted back to the standard format.
                            setResponse();
                            updateSolutionInfo();
                            finish();
                        }, new MedChartDefaultErrorHandler()));
    }
    
    private HashMap<String, String> getSetStartTimeBody()
    {
        // Uses startDate rather than the label; the two agree because onDateChanged updates them
        // together.
        final String startDateString = DateUtil.formatDate(startDate,
                YYYY_MM_DD);
        final HashMap<String, String> body = new HashMap<>();
        // The patient id is sent under the key patientGroupId.
        body.put("patientGroupId", patientId);
        body.put("baseDate", startDateString);
        body.put("solutionUID", solutionItem.getSolutionUID());
        return body;
    }
    
    private void updateSolutionInfo()
    {
        // Builds a fresh SolutionInfo, so any field not set here is not carried over from the one
        // received in the intent.
        SolutionInfo solutionInfo = new SolutionInfo();
        solutionInfo.setSolutionName(solutionItem.getName());
        solutionInfo.setSolutionUID(solutionItem.getSolutionUID());
        solutionInfo.setBaseDate(DateUtil.convertToStandardDateFormat(
                startTimeText.getText().toString()));
        solutionInfo.setSolutionSubItemID(selectedSubItemId);
        FollowupDao.getInstance()
                .updatePatientSolutionInfo(patientId, solutionInfo);
    }
    
    private void setResponse()
    {
        Intent intent = new Intent();
        intent.putExtra(SOLUTION_ID, solutionItem.getSolutionUID());
        intent.putExtra(SOLUTION_NAME, solutionItem.getName());
        intent.putExtra(SOLUTION_START_TIME,
                DateUtil.convertToStandardDateFormat(
                        startTimeText.getText().toString()));
        intent.putExtra(SUB_ITEM_ID, selectedSubItemId);
        setResult(RESULT_CODE, intent);
    }
    
    private class RemindContentAdapter extends BaseAdapter
    {
        /**
         * Together these fields define a window over items: rows start at items[startPosition],
         * and isAllGray is passed to every row view.
         */
        private boolean isAllGray = false;
        
        private int startPosition = 0;
        
        @Override
        public void notifyDataSetChanged()
        {
            // Chooses where the window starts by comparing each item's date, computed from
            // startDate, with today through DateUtil.before. A -1 for the first item shows every
            // row from 0 in gray, and a 1 for the last item hides all rows. Otherwise the first
            // item giving 0 starts the window normally and the first giving -1 starts it in gray.
            // If no item gives 0 or -1, startPosition keeps its previous value and isAllGray is
            // false.
            if (items != null && !items.isEmpty())
            {
                String firstDate = FollowupSetStartTimeItemView.getDateTime(
                        items.get(0), startDate);
                String today = DateUtil.getTodayStr();
                int firstTimePosition = DateUtil.before(firstDate, today);
                if (firstTimePosition == -1)
                {
                    startPosition = 0;
                    isAllGray = true;
                }
                else if (DateUtil.before(
                        FollowupSetStartTimeItemView.getDateTime(
                                items.get(items.size() - 1), startDate),
                        DateUtil.getTodayStr()) == 1)
                {
                    isAllGray = false;
                    // For example, with 4 items startPosition becomes 4, so getCount returns 0 and
                    // the list is empty.
                    startPosition = items.size();
                }
                else
                {
                    isAllGray = false;
                    for (int i = 0; i < items.size(); i++)
                    {
                        int result = DateUtil.before(
                                FollowupSetStartTimeItemView.getDateTime(
                                        items.get(i), startDate),
                                DateUtil.getTodayStr());
                        if (result == 0)
                        {
                            startPosition = i;
                            break;
                        }
                        else if (result == -1)
                        {
                            startPosition = i;
                            isAllGray = true;
                            break;
                        }
                    }
                }
            }
            // Runs after the window is recomputed, so the ListView re-reads getCount with the new
            // offset.
            super.notifyDataSetChanged();
        }
        
        @Override
        public int getCount()
        {
            // For example, 5 items with startPosition 2 give 3 rows, and getItem(0) returns
            // items.get(2).
            return items.size() <= startPosition ? 0
                    : items.size() - startPosition;
        }
        
        @Override
        public FollowupSolutionFormItem getItem(int position)
        {
            return items.get(position + startPosition);
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView,
                ViewGroup parent)
        {
            FollowupSetStartTimeItemView myView;
            if (convertView != null)
            {
                // A recycled view can only be a FollowupSetStartTimeItemView, because this adapter
                // creates no other view type.
                myView = (FollowupSetStartTimeItemView) convertView;
            }
            else
            {
                myView = new FollowupSetStartTimeItemView(
                        FollowupSetStartTimeActivity.this);
            }
            // position is relative to the window, and getCount is passed as the number of visible
            // rows.
            myView.setData(startDate, getItem(position), position,
                    getCount(), isAllGray, solutionType, baseDateType);
            return myView;
        }
    }
}
