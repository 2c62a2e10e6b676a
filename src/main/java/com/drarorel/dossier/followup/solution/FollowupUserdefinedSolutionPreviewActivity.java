/*
 * Shows one follow-up solution, received as an Intent extra, as a list of its type-1 items, and
 * lets the user edit it, delete it or apply it to a patient. The defaultSolution extra picks the
 * mode. When it equals "defaultSolution", the list header holds a set-default toggle and a button
 * that applies the solution; otherwise the header shows the imported-patient count, which decides
 * whether delete is enabled. Deleting and setting the start time are RxJava requests registered
 * through addSubscription, while setting the default runs in an AsyncTask. Results from other
 * screens arrive in onActivityResult under codes 200 and 100.
 */
package com.drarorel.dossier.followup.solution;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.FollowupImportedPatientsActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormItem;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.SolutionItemsListAdapter;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowupUserdefinedSolutionPreviewActivity extends BaseActivity
{

    /**
     * Intent extra keys. KEY_FOLLOWUP_SOLUTION is public, so callers outside this class can use it
     * as well.
     */
    public static final String KEY_FOLLOWUP_SOLUTION = "followupSolution";
    private static final String KEY_PATIENT_ID = "patientId";
    private static final String KEY_FIRST_PUSH_DEFAULT = "isFirstPushDefault";

    /**
     * Passes no defaultSolution or EDIABLE extra, so the screen opens in patient-count mode and
     * stays editable.
     */
    public static void go(Context context, FollowupSolution solution)
    {
        Intent intent = new Intent(context, FollowupUserdefinedSolutionPreviewActivity.class);
        intent.putExtra(KEY_FOLLOWUP_SOLUTION, solution);
        context.startActivity(intent);
    }

    /**
     * Passing the string "defaultSolution" as defaultSolution switches to the mode that applies
     * the solution to the patient given by patientId.
     */
    public static void go(Context context, FollowupSolution solution, String defaultSolution, String patientId)
    {
        Intent intent = new Intent(context, FollowupUserdefinedSolutionPreviewActivity.class);
        intent.putExtra(KEY_FOLLOWUP_SOLUTION, solution);
        intent.putExtra(KEY_DEFAULT_SOLUTION, defaultSolution);
        intent.putExtra(KEY_PATIENT_ID, patientId);
        context.startActivity(intent);
    }

    /**
     * When isFirstPushDefault is true, initView hides the edit button and the top layout. The
     * "source_page" extra carries the caller's simple class name and is not read in this class.
     */
    public static void go(Context context, FollowupSolution solution, String defaultSolution, String patientId, boolean isFirstPushDefault)
    {
        Intent intent = new Intent(context, FollowupUserdefinedSolutionPreviewActivity.class);
        intent.putExtra(KEY_FOLLOWUP_SOLUTION, solution);
        intent.putExtra(KEY_DEFAULT_SOLUTION, defaultSolution);
        intent.putExtra(KEY_FIRST_PUSH_DEFAULT, isFirstPushDefault);
        intent.putExtra(KEY_PATIENT_ID, patientId);
        intent.putExtra("source_page", context.getClass().getSimpleName());
        context.startActivity(intent);
    }

    /**
     * EDIABLE set to false makes setNoEditable hide the delete area, blank the edit text and
     * collapse the patient-count row.
     */
    public static void goNoEditable(Context context, FollowupSolution solution)
    {
        Intent intent = new Intent(context, FollowupUserdefinedSolutionPreviewActivity.class);
        intent.putExtra(KEY_FOLLOWUP_SOLUTION, solution);
        intent.putExtra(EDIABLE, false);
        context.startActivity(intent);
    }

    private LinearLayout back;
    private TextView solutionTitle;
    private TextView modifySolutionButton;
    private TextView defaultSolutionName;
    private TextView backTitleLeftText;
    private ImageView backTitleLeftImage;
    private ListView itemList;
    /**
     * Replaced whole on result code 200. initRemindItems narrows its item list in place.
     */
    private FollowupSolution solution;

    private TextView deleteSolutionButton;
    private TextView deleteHint;
    private TextView relevanceSolution;
    private ToggleButton setDefaultSolutionToggleButton;
    private RelativeLayout patientCountArea;
    private TextView patientsCount;
    /**
     * Kept so the dialog's own button listeners can dismiss it after the builder has shown it.
     */
    private AlertDialog deleteConfirmDialog;

    /**
     * Same object as this. It is used inside the delete lambda to load a string.
     */
    private Context context;

    public static final String EDIABLE = "Ediable";
    public static final String KEY_DEFAULT_SOLUTION = "defaultSolution";
    /**
     * Matched against resultCode in onActivityResult. It is not a request code.
     */
    public static final int UPDATE_SOLUTION_RESULT_CODE = 200;

    /**
     * Only ever compared with KEY_DEFAULT_SOLUTION. Any other value, including null, selects
     * patient-count mode.
     */
    private String defaultSolution;
    private String patientId;
    /**
     * Kept so that a second tap does not start another request while one is still RUNNING.
     */
    private SetDefaultSolutionTask setDefaultSolutionTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_solution_preview);
        context = this;
        // Order matters: each step uses views or fields set by the steps before it. setNoEditable
        // runs last so its hiding overrides the visibility set earlier.
        initTitleBar();
        initView();
        initData();
        initListener();
        setNoEditable();
    }

    private void initTitleBar()
    {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        solutionTitle = (TextView) findViewById(R.id.back_title_title);
        backTitleLeftText = (TextView) findViewById(R.id.back_title_left_text);
        backTitleLeftImage = (ImageView) findViewById(R.id.back_title_left_img);
        modifySolutionButton = (TextView) findViewById(R.id.back_title_right_text);
        // The right-hand text of the title bar serves as the edit button.
        modifySolutionButton.setText(getString(R.string.common_edit));
    }

    private void initView()
    {
        itemList = (ListView) findViewById(R.id.followup_solution_preview_listView);
        itemList.setHeaderDividersEnabled(false);
        itemList.setFooterDividersEnabled(false);
        // Read here rather than in initData, because the choice of header layout depends on it.
        defaultSolution = getIntent().getStringExtra(KEY_DEFAULT_SOLUTION);
        boolean isFirstPushDefault = getIntent().getBooleanExtra(KEY_FIRST_PUSH_DEFAULT, false);
        // Each branch fills a different set of view fields and leaves the others null.
        // initListener and setValues reach them only behind this same comparison.
        if (KEY_DEFAULT_SOLUTION.equals(defaultSolution))
        {
            View headerView = View.inflate(this, R.layout.followup_solution_set_default, null);
            itemList.addHeaderView(headerView);
            setDefaultSolutionToggleButton = (ToggleButton) findViewById(R.id.set_default_solution_checkbox);
            // Starts checked, so applying the solution also makes it the default unless the user
            // unchecks the toggle first.
            setDefaultSolutionToggleButton.setChecked(true);
            relevanceSolution = (TextView) findViewById(R.id.relevance_solution);
            relevanceSolution.setVisibility(View.VISIBLE);
            defaultSolutionName = (TextView) findViewById(R.id.default_solution_name);
        } else
        {
            View headView = View.inflate(this, R.layout.user_defined_solution_preview_head, null);
            itemList.addHeaderView(headView);
            patientCountArea = (RelativeLayout) findViewById(R.id.patient_count_area);
            patientsCount = (TextView) findViewById(R.id.followup_solution_preview_patients_count);
        }

        if (isFirstPushDefault){
            modifySolutionButton.setVisibility(View.GONE);
            findViewById(R.id.top_layout).setVisibility(View.GONE);
        }

        deleteSolutionButton = (TextView) findViewById(R.id.followup_solution_preview_delete);
        deleteHint = (TextView) findViewById(R.id.followup_solution_preview_delete_hint);
    }

    private void initData()
    {
        solution = getIntent().getParcelableExtra(KEY_FOLLOWUP_SOLUTION);
        // finish() does not end onCreate, so initListener and setNoEditable still run after this
        // return. setValues never runs in this case.
        if (solution == null)
        {
            showToast(getString(R.string.load_error));
            finish();
            return;
        }
        // Needed later for the modify screen, the start-time request body and the local database
        // update.
        patientId = getIntent().getStringExtra(KEY_PATIENT_ID);
        setValues();
    }

    private void initListener()
    {
        // 返回
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 删除方案按钮点击事件
        deleteSolutionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteConfirmDialog = initDeleteConfirmDialog().show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 修改方案点击事件
        modifySolutionButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                FollowupUserDefinedSolutionModifyActivity.goModifySolutionActivity(
                        FollowupUserdefinedSolutionPreviewActivity.this,
                        solution,
                        defaultSolution,
                        patientId
                );
                // In default mode this screen closes, so the modify screen takes its place instead
                // of stacking on top of it.
                if (KEY_DEFAULT_SOLUTION.equals(defaultSolution))
                {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 按需设为默认方案，并设置随访开始时间
        if (KEY_DEFAULT_SOLUTION.equals(defaultSolution))
        {
            relevanceSolution.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The toggle state is read at the moment of the click. If it is checked, the
                    // solution is changed locally and the default request starts.
                    // setSolutionStartTime runs in either case, independently of that task.
                    boolean isDefault = setDefaultSolutionToggleButton.isChecked();
                    if (isDefault)
                    {
                        solution.setIsDefault(2);
                        setDefaultSolution(solution.getSolutionUID());
                    }
                    setSolutionStartTime();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // 已导入病人列表
        if (!KEY_DEFAULT_SOLUTION.equals(defaultSolution))
        {
            patientCountArea.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The count is read back from the TextView. setPatientCount writes exactly "0"
                    // for a null or zero count, so this comparison catches both.
                    String patientNum = patientsCount.getText().toString();
                    if (!"0".equals(patientNum))
                    {
                        FollowupImportedPatientsActivity.go(FollowupUserdefinedSolutionPreviewActivity.this, solution);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == UPDATE_SOLUTION_RESULT_CODE)
        {
            // The returned solution replaces the current one completely. setValues then filters
            // its items and rebuilds the list and header.
            solution = data.getParcelableExtra("SOLUTION");
            setValues();
        }
        if (resultCode == 100)
        {
            // Only the patient count is copied from the returned solution; every other field of
            // the current solution is kept.
            FollowupSolution oldSolution = data.getParcelableExtra("SOLUTION");
            solution.setPatientsCount(oldSolution.getPatientsCount());
            setPatientCount(solution.getPatientsCount());
            //只有最新的导入病人数为0时才显示删除按钮
            showDeleteIfNeeded(oldSolution.getPatientsCount());
        }
    }

    /**
     * Keeps only the non-null items whose type is 1 and writes the shorter list back into the
     * solution. For example, items [type 1, type 2, null, type 1] become the two type-1 items.
     * Running it again changes nothing, because every kept item passes the filter again.
     */
    private void initRemindItems()
    {
        if (solution == null)
        {
            return;
        }
        List<FollowupSolutionFormItem> items = new ArrayList<FollowupSolutionFormItem>();
        List<FollowupSolutionFormItem> solutionItems = solution.getItems();
        for (FollowupSolutionFormItem item : solutionItems)
        {
            if(item != null && item.getSolutionItemType() == 1)
            {
                items.add(item);
            }
        }
        solution.setItems(items);
    }

    private void setValues()
    {
        initRemindItems();
        // The adapter gets the filtered solution and a "hospital name-full name" label built from
        // the current user.
        SolutionItemsListAdapter adapter = new SolutionItemsListAdapter(
                this,
                solution,
                UserSystemUtil.getHospitalName() + "-" + UserSystemUtil.getFullName(),
                false,
                true,
                ""
        );
        itemList.setAdapter(adapter);
        solution.getSolutionType();
        // In default mode the title is fixed, the back arrow is swapped for a cancel text, the
        // delete controls are hidden, and the solution name goes into the header. Otherwise the
        // title is the solution name, and the patient count drives the delete state.
        if (KEY_DEFAULT_SOLUTION.equals(defaultSolution))
        {
            solutionTitle.setText(getString(R.string.followup_solution_userDefined_set_title));
            backTitleLeftImage.setVisibility(View.GONE);
            backTitleLeftText.setText(getString(R.string.common_cancel));
            deleteSolutionButton.setVisibility(View.GONE);
            deleteHint.setVisibility(View.GONE);
            defaultSolutionName.setText(solution.getName());
        } else
        {
            solutionTitle.setText(solution.getName());
            setPatientCount(solution.getPatientsCount());
            showDeleteIfNeeded(solution.getPatientsCount());
        }
    }

    private void showDeleteIfNeeded(String count)
    {
        // A null count counts as zero. Any other value must be a decimal integer string, or
        // Integer.valueOf throws NumberFormatException. A non-zero count turns the delete button
        // off again.
        if (count == null || (Integer.valueOf(count) == 0))
        {
            // 删除按钮可用
            deleteSolutionButton
                    .setBackgroundColor(Color.parseColor("#e95741"));
            // Only this branch sets the red background. The disabled branch keeps whatever
            // background the button already had.
            deleteSolutionButton.setEnabled(true);
            deleteHint.setVisibility(View.GONE);
        } else {
            deleteSolutionButton.setEnabled(false);
            deleteHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a null or zero count, shows "0" in dark grey; any other count is shown as given, for
     * example "3". Like showDeleteIfNeeded, it throws on a non-numeric string.
     */
    private void setPatientCount(String count)
    {
        if (count == null || Integer.valueOf(count) == 0)
        {
            patientsCount.setTextColor(getResources().getColor(R.color.darkgrey));
            patientsCount.setText("0");
        } else
        {
            patientsCount.setText(count);
        }
    }


    /**
     * Returns the builder unshown. The click handler shows it and stores the dialog in
     * deleteConfirmDialog, which both buttons then dismiss.
     */
    private AlertDialog.Builder initDeleteConfirmDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.followup_customize_solution_delete_alert))
                .setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        deleteConfirmDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                })
                .setPositiveButton(getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // With no network, the dialog only shows a toast and returns. No request
                        // is sent and the dismiss call below is skipped.
                        if (NetworkUtils.noNetworkConnection())
                        {
                            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
                            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                            return;
                        }
                        deleteSolution();
                        deleteConfirmDialog.dismiss();

                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                });
        return dialog;
    }

    /**
     * Shows a progress dialog and sends the removal request on the io scheduler, observing the
     * result on the main thread so the UI calls in the lambda are allowed. On success it hides the
     * progress, shows a toast, removes the solution from the local database by UID, tells the list
     * screen with a DELETE action, and closes. Failures go to MedChartDefaultErrorHandler.
     */
    private void deleteSolution()
    {
        ProgressDialogWrapper.showDialog(this, "", getString(R.string.followup_solution_defined_deleting));
        addSubscription(MedChartHttpClient.getServiceInstance()
                .removeSolution(getRemoveSolutionRequestBody())
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result ->
                {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(context.getString(R.string.followup_solution_defined_delete_success));
                    FollowupDao
                            .getInstance()
                            .removeFollowupSolution(solution.getSolutionUID());

                    FollowupSolutionListActivity.refreshSolutionList(solution, "com.drarorel.dossier.followup.action.DELETE");
                    finish();
                }, new MedChartDefaultErrorHandler()));
    }

    /**
     * The request body has a single "uid" entry holding the solution UID.
     */
    private HashMap<String, String> getRemoveSolutionRequestBody()
    {
        HashMap<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("uid", solution.getSolutionUID());
        return queryMap;
    }

    private void setNoEditable()
    {
        // Defaults to true, so only goNoEditable's explicit false turns editing off.
        boolean editable = getIntent().getBooleanExtra(EDIABLE, true);
        if (!editable)
        {
            //删除
            View deleteView = findViewById(R.id.delete_medical_record);
            deleteView.setVisibility(View.GONE);
            //修改方案
            modifySolutionButton.setText("");
            //已导入病人
            View patientCountView = findViewById(R.id.patient_count);
            // INVISIBLE alone would still take up space, so the height is set to 0 to collapse the
            // row. The cast needs the parent to be a LinearLayout; otherwise it throws
            // ClassCastException.
            patientCountView.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams patientCountLayoutParams = (LinearLayout.LayoutParams) patientCountView.getLayoutParams();
            patientCountLayoutParams.height = 0;
            patientCountView.setLayoutParams(patientCountLayoutParams);
        }
    }

    /**
     * Sends the set-default request off the main thread, with a loading dialog shown from before
     * the call until after it. On success it shows a toast and refreshes the solution list with
     * the changed solution. On failure the dialog just closes.
     */
    private class SetDefaultSolutionTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // params[0] is the solution UID passed to execute() by setDefaultSolution.
            return HttpServese.setDefaultFollowupSolution(params[0]);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(FollowupUserdefinedSolutionPreviewActivity.this, "设置中");
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();
            if (HttpJsonResult.isSuccessful(result))
            {
                ToastWrapper.showText("设置成功");
                FollowupSolutionListActivity.refreshSolutionListAfterSolutionUpdated(solution);
            }
        }
    }

    /**
     * Ignores the call while an earlier task is RUNNING, and shows a toast when there is no
     * network. Otherwise it creates a new task, because an AsyncTask instance can be executed only
     * once.
     */
    private void setDefaultSolution(String solutionUID)
    {
        if (setDefaultSolutionTask != null && setDefaultSolutionTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            return;
        }
        if (NetworkUtils.noNetworkConnection())
        {
            ToastWrapper.showText(getString(R.string.no_network));
            return;
        }
        setDefaultSolutionTask = new SetDefaultSolutionTask();
        setDefaultSolutionTask.execute(solutionUID);
    }

    /**
     * Shows a progress dialog and sends the start-time request the same way deleteSolution sends
     * its request. On success it records the new solution in the local patient data and closes the
     * screen. Errors go to MedChartDefaultErrorHandler.
     */
    private void setSolutionStartTime()
    {
        ProgressDialogWrapper.showDialog(this, "", getString(R.string.followup_solution_start_time_setting));
        addSubscription(MedChartHttpClient.getServiceInstance()
                .setFollowupStartTime(getSetStartTimeBody())
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result ->
                {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(getString(R.string.followup_solution_set_start_time_success));
                    updateSolutionInfo();
                    finish();
                }, new MedChartDefaultErrorHandler()));
    }

    /**
     * The patientId from the Intent goes in as patientGroupId, with today's date as baseDate and
     * the solution UID.
     */
    private HashMap<String, String> getSetStartTimeBody()
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("patientGroupId", patientId);
        map.put("baseDate", DateUtil.getTodayStr());
        map.put("solutionUID", solution.getSolutionUID());
        return map;
    }

    /**
     * Saves the solution name, UID and today's date as the base date under patientId in the local
     * database, using the same date helper as the request body.
     */
    private void updateSolutionInfo()
    {
        SolutionInfo solutionInfo = new SolutionInfo();
        solutionInfo.setSolutionName(solution.getName());
        solutionInfo.setSolutionUID(solution.getSolutionUID());
        solutionInfo.setBaseDate(DateUtil.getTodayStr());
        // Takes the first item that survived initRemindItems, when any item of type 1 remains.
        if (!solution.getItems().isEmpty())
        {
            solutionInfo.setSolutionSubItemID(solution.getItems().get(0).getItemId());
        }
        FollowupDao.getInstance().updatePatientSolutionInfo(patientId, solutionInfo);
    }

}
