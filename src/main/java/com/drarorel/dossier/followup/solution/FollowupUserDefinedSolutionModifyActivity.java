/*
 * Creates or edits a user-defined follow-up plan. One of three static launchers packs a plan, a
 * create flag, an optional default-plan marker, a title and sometimes a patient id into the
 * Intent. onCreate builds the views, reads those extras and hands the plan to a
 * SolutionItemsListAdapter. Saving copies the typed name into the plan, checks it and the
 * reminders, strips reminders with empty text and posts the plan as hex-encoded JSON. On success
 * the plan list screen is refreshed, and the screen either opens a preview or returns the edited
 * plan before it finishes.
 */
package com.drarorel.dossier.followup.solution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormContent;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormItem;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.SolutionItemsListAdapter;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowupUserDefinedSolutionModifyActivity extends BaseActivity
{
    private ListView remindContentList;
    private LinearLayout addRemindArea;
    private SolutionItemsListAdapter adapter;
    private EditText solutionName;
    private LinearLayout back;
    private TextView saveButton;
    private TextView titleText;

    /**
     * Set to true by both create launchers; it decides whether "uid" is sent and which list
     * refresh runs after saving.
     */
    private boolean isCreate;

    /**
     * initData replaces this with the item list of the plan from the Intent, so validation reads
     * that plan's items.
     */
    private List<FollowupSolutionFormItem> formItemList = new ArrayList<>();

    /**
     * The empty instance is replaced in initData by the Intent's plan; after a successful
     * first-use create it is replaced again by the plan the server returns.
     */
    private FollowupSolution solution = new FollowupSolution();
    /**
     * Status value compared against each reminder item; items with this status are skipped during
     * validation.
     */
    public static final String IS_DELETED = "0";
    public static final String TITLE = "TITLE";
    public static final String FOLLOWUP_SOLUTION = "SOLUTION";
    public static final String IS_CREATE = "IS_CREATE";
    /**
     * Carries a marker string; when it equals "defaultSolution", the back button shows Cancel, a
     * create prefills the name, and saving ends by opening the preview.
     */
    public static final String EDIT_DEFAULT_SOLUTION = "DEFAULT_SOLUTION";
    public static final String PATIENT_ID = "PATIENT_ID";

    /**
     * 新增自定义方案
     */
    public static void goCreateSolutionActivity(Activity activity)
    {
        // This launcher sets no default marker and no patient id, so defaultSolution is null later
        // and every "defaultSolution" check is false.
        Intent intent = new Intent(activity, FollowupUserDefinedSolutionModifyActivity.class);
        intent.putExtra(FOLLOWUP_SOLUTION, FollowupSolution.createDefaultSolutionForCreation());
        intent.putExtra(IS_CREATE, true);
        intent.putExtra(TITLE,activity.getString(R.string.followup_solution_userDefined_create_title));
        intent.putExtra("source_page", activity.getClass().getSimpleName());
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 以首次使用的默认方案为模板新建方案，并进入修改流程
     */
    public static void goCreateSolutionActivity(Activity activity, String defaultSolution, String patientId)
    {
        Intent intent = new Intent(activity, FollowupUserDefinedSolutionModifyActivity.class);
        // Starts from the first-use template, and the caller's marker decides whether the
        // default-plan flow applies.
        intent.putExtra(FOLLOWUP_SOLUTION, FollowupSolution.createFirstUseDefaultSolution());
        intent.putExtra(IS_CREATE, true);
        intent.putExtra(PATIENT_ID, patientId);
        intent.putExtra(EDIT_DEFAULT_SOLUTION, defaultSolution);
        intent.putExtra(TITLE, activity.getString(R.string.followup_solution_userDefined_modification));
        intent.putExtra("source_page", activity.getClass().getSimpleName());
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 编辑已有方案
     */
    public static void goModifySolutionActivity(Activity activity, FollowupSolution solution, String defaultSolution, String patientId)
    {
        Intent intent = new Intent(activity, FollowupUserDefinedSolutionModifyActivity.class);
        intent.putExtra(FOLLOWUP_SOLUTION, solution);
        intent.putExtra(IS_CREATE, false);
        intent.putExtra(EDIT_DEFAULT_SOLUTION, defaultSolution);
        intent.putExtra(PATIENT_ID, patientId);
        intent.putExtra(TITLE, activity.getString(R.string.followup_solution_userDefined_modification));
        intent.putExtra("source_page", activity.getClass().getSimpleName());
        // Only this edit path can get a result back, with code 200 and the updated plan, when the
        // marker is not "defaultSolution".
        activity.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
    }

    private Context context;
    private String defaultSolution;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_solution_defined);
        // Kept for the string lookups in the save listener and handleHttpResult.
        context = this;
        // initView must run before initData, which writes into these views and sets the adapter,
        // and listeners come last because the add-reminder click uses the adapter.
        initView();
        initData();
        intListener();
    }

    private void intListener()
    {
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        addRemindArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                adapter.addContent();
                // Adds one to the adapter count because the header view occupies list position 0,
                // so the scroll target lies past the new row at the list's end.
                remindContentList.smoothScrollToPosition(adapter.getCount() + 1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        saveButton.setOnClickListener(new SaveSolutionOnClickListener(this));

        remindContentList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Any change of scroll state hides the soft keyboard, so it does not stay open
                // over rows while they are scrolled.
                Util.closeKeyboard(XSLApplicationLike.getInstance(), back);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
    }

    private void initData()
    {
        defaultSolution = getIntent().getStringExtra(EDIT_DEFAULT_SOLUTION);
        solution = getIntent().getParcelableExtra(FOLLOWUP_SOLUTION);
        isCreate = getIntent().getBooleanExtra(IS_CREATE, false);
        formItemList = solution.getItems();
        adapter = new SolutionItemsListAdapter(this, solution, UserSystemUtil.getHospitalName() + "-" + UserSystemUtil.getFullName(), true,isCreate, defaultSolution);
        remindContentList.setAdapter(adapter);
        // For a first-use create, the name becomes the default-plan title, a dash and the user's
        // full name, and the template's own name is not shown.
        if ("defaultSolution".equals(defaultSolution) && isCreate){
            solutionName.setText(getString(R.string.set_default_solution_title)+"-"+UserSystemUtil.getFullName());
        }else {
            solutionName.setText(solution.getName());
        }
        // Overwrites the create title that initTitleBar set, so the Intent's TITLE is the one
        // shown.
        titleText.setText(getIntent().getStringExtra(TITLE));
    }

    private void initView()
    {
        initTitleBar();
        View headView = View.inflate(this, R.layout.followup_solution_defined_head, null);
        View footView = View.inflate(this, R.layout.followup_solution_defined_foot, null);
        remindContentList = (ListView) findViewById(R.id.followup_solution_remind_content);
        // Header and footer are added with isSelectable false, so they are not clickable list
        // items.
        remindContentList.addHeaderView(headView, null, false);
        remindContentList.addFooterView(footView, null, false);
        addRemindArea = (LinearLayout) findViewById(R.id.followup_solution_add_remind_area);
        solutionName = (EditText) findViewById(R.id.followup_solution_userDefine_edit_solution_name);
        saveButton = (TextView) findViewById(R.id.set_followup_start_time_confirm);
    }

    private void initTitleBar()
    {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        ImageView leftImg = (ImageView) findViewById(R.id.back_title_left_img);
        TextView leftText = (TextView) findViewById(R.id.back_title_left_text);
        String source = getIntent().getStringExtra(EDIT_DEFAULT_SOLUTION);
        // In the default-plan flow the back arrow is hidden and the button reads Cancel, but the
        // click still only calls finish.
        if ("defaultSolution".equals(source)){
            leftImg.setVisibility(View.GONE);
            leftText.setText(getString(R.string.common_cancel));
        }
        titleText = (TextView) findViewById(R.id.back_title_title);
        titleText.setText(getString(R.string.followup_solution_userDefined_create_title));
    }


    private class SaveSolutionOnClickListener implements View.OnClickListener
    {

        private Context context;

        public SaveSolutionOnClickListener(Context context)
        {
            this.context = context;
        }

        @Override
        public void onClick(View v)
        {
            // The keyboard closes first, so it is hidden even when validation or the network check
            // stops the save.
            Util.closeKeyboard(FollowupUserDefinedSolutionModifyActivity.this, v);

            // trackViewOnClick is called before each return, so every click is tracked exactly
            // once whichever branch ends it.
            if (!isSolutionValid())
            {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!NetworkUtils.isNetworkConnected())
            {
                ToastWrapper.showText(context.getString(R.string.tipinfo_network_notfound));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            createOrUpdateSolution();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        private boolean isSolutionValid()
        {
            // Copies the typed name into the plan before the blank check, which also makes it the
            // name that gets sent.
            updateSolutionInfo();
            if (StringUtils.isBlank(solution.getName()))
            {
                ToastWrapper.showText(context.getString(R.string.followup_solution_userDefined_name_null));
                return false;
            }
            if (!isRemindItemsValid(formItemList))
            {
                ToastWrapper.showText(context.getString(R.string.followup_solution_userDefined_remind_null));
                return false;
            }
            return true;
        }

        /**
         * Returns false at the first item that is not deleted and whose first content name is
         * blank; an empty list returns true. Example: items [deleted and blank, "Take pills", ""]
         * gives false at the third item.
         */
        private boolean isRemindItemsValid(List<FollowupSolutionFormItem> formItemList)
        {
            boolean isRemindItemsValid = true;
            for (FollowupSolutionFormItem followupSolutionFormItem : formItemList)
            {
                if (followupSolutionFormItem.getStatus().equals(IS_DELETED))
                    continue;
                else
                {
                    if (!StringUtils.isBlank(followupSolutionFormItem.getContents().get(0).getName()))
                        continue;
                    else
                    {
                        isRemindItemsValid = false;
                        break;
                    }
                }
            }
            return isRemindItemsValid;
        }

        private void updateSolutionInfo()
        {
            solution.setName(solutionName.getText().toString());
        }
    }

    private void createOrUpdateSolution()
    {
        // The dialog is dismissed in the success callback.
        ProgressDialogWrapper.showDialog(this, "", context.getString(R.string.followup_solution_defined_saving));
        // 去掉提醒内容为空的条目
        for (int i = solution.getItems().size() - 1; i >= 0; i--)
        {
            FollowupSolutionFormItem item = solution.getItems().get(i);
            item.setType(1);
            if (StringUtils.isBlank(item.getContents().get(0).getName()))
            {
                solution.getItems().remove(i);
            }
        }
        // The body is built on the calling thread, the request runs on the io scheduler, the
        // response operator unwraps the FollowupSolution, and the result is handled on the main
        // thread; addSubscription registers the call with BaseActivity.
        addSubscription(MedChartHttpClient.getServiceInstance()
                .createOrUpdateDefinedFollowupSolution(getCreateOrUpdateSolutionBody())
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<FollowupSolution>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(solution -> {
                    ProgressDialogWrapper.dismissLoading();
                    MedChartDataAnalyzer.trackClick("自定义随访方案页", "保存方案");
                    handleHttpResult(solution);
                }, new MedChartDefaultErrorHandler()));
    }

    private void handleHttpResult(FollowupSolution solution)
    {
        // The server's plan is adopted only for a first-use create. In every other case
        // this.solution stays the locally edited plan, and that is what gets refreshed and
        // returned.
        if (isCreate && "defaultSolution".equals(defaultSolution)){
            this.solution = solution;
        }
        ToastWrapper.showText(context.getString(R.string.followup_solution_defined_save_success));
        if (isCreate)
        {
            // A create always refreshes the list with the added plan; only the default-plan flow
            // goes on to the preview, carrying the patient id from the Intent.
            FollowupSolutionListActivity.refreshSolutionListAfterSolutionAdded(this.solution);
            if ("defaultSolution".equals(defaultSolution)){
                FollowupUserdefinedSolutionPreviewActivity.go(context, this.solution, defaultSolution, getIntent().getStringExtra(PATIENT_ID));
            }
        }
        else
        {
            FollowupSolutionListActivity.refreshSolutionListAfterSolutionUpdated(this.solution);
            if ("defaultSolution".equals(defaultSolution)){
                FollowupUserdefinedSolutionPreviewActivity.go(context, this.solution, defaultSolution, getIntent().getStringExtra(PATIENT_ID));
            }else {
                // Result code 200 with the plan is set only when an existing plan is edited
                // outside the default-plan flow; the other paths finish without setting a result
                // here.
                Intent intent = new Intent();
                intent.putExtra(FOLLOWUP_SOLUTION, this.solution);
                setResult(200, intent);
            }
        }
        // Runs on every success path, after any preview has been started.
        finish();
    }

    /**
     * Serializes the plan with fastjson and stores its UTF-8 bytes as a hex string under "json",
     * where each byte becomes two hex characters, so a 40-character ASCII JSON string yields 80
     * characters. "uid" is added only for updates. If encoding throws, the stack trace is printed
     * and the map is returned without the entries not yet added.
     */
    private HashMap<String, String> getCreateOrUpdateSolutionBody()
    {
        HashMap<String, String> map = new HashMap<>();
        String jsonObject = JSON.toJSONString(solution);
        try
        {
            map.put("json", StringUtils.parseByte2HexStr(jsonObject.getBytes("utf-8")));
            if (!isCreate)
                map.put("uid", solution.getSolutionUID());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return map;
    }

}
