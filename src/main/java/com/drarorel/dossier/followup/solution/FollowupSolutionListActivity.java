/*
 * Shows the signed-in user's follow-up solutions in a list, lets the user pick one as the default,
 * and routes a tapped solution to a preview, an editor or a start-time screen depending on the
 * caller. The list is filled from the local FollowupDao cache first and then, when online,
 * replaced by the server copy, which is also written back to the cache. Other screens keep the
 * list current by calling the static refresh helpers, which broadcast create, update, delete or
 * patient-count changes that the inner receiver applies in place. The request code passed to the
 * for-result go overload is kept in a static field so that setResult can hand the chosen solution
 * back to the calling screen.
 */
package com.drarorel.dossier.followup.solution;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.FollowupChatActivity;
import com.drarorel.dossier.followup.FollowupPatientSetActivity;
import com.drarorel.dossier.followup.FollowupSolutionScheduleListActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowupSolutionListActivity extends BaseActivity
{
    //from which activity
    public static final String SOURCE_ACTIVITY = "source";

    /**
     * Broadcast actions sent by refreshSolutionList and matched by the receiver registered in
     * registerReceiver; each carries the changed solution under FOLLOWUP_SOLUTION.
     */
    public static final String SOLUTION_LIST_CREATE_ACTION = "com.drarorel.dossier.followup.action.CREATE";
    public static final String SOLUTION_LIST_UPDATE_ACTION = "com.drarorel.dossier.followup.action.UPDATE";
    public static final String SOLUTION_LIST_DELETE_ACTION = "com.drarorel.dossier.followup.action.DELETE";

    /**
     * Sent when only the number of patients on one solution changed; the receiver copies just that
     * count into the matching entry.
     */
    public static final String SOLUTION_LIST_PATIENTS_COUNT_CHANGED = "com.drarorel.dossier.followup.action.COUNT_CHANGED";

    public static final String FOLLOWUP_SOLUTION = "solution";

    /**
     * Static, so it survives into the new activity instance; only the for-result go overload
     * writes it, and setResult reads it. The other go overloads leave the last value in place.
     */
    private static int sourceRequestCode;

    private ListView solutionList;

    private LinearLayout back;

    private RelativeLayout solutionStoreEntry;

    private RelativeLayout createSolutionEntry;

    private RelativeLayout setSolutionTitle;

    private RelativeLayout setSolutionTipLayout;

    private TextView closeSetSolutionTip;

    private TextView setSolutionTipContent;

    private TextView goSetSolutionTip;

    /**
     * True while the list is in default-picking mode, where a tap checks a row instead of opening
     * it.
     */
    private boolean isEditing;

    private Button defaultSolutionSet;

    private TextView rightText;

    private String sourceActivity;

    private SolutionInfo solutionInfo;

    private String patientId;

    private FollowupSolutionsBroadcastReceiver receiver;

    /**
     * The list object handed to the adapter; it is never replaced, only cleared and refilled by
     * updateDataSource, so the adapter keeps seeing the same instance.
     */
    private List<FollowupSolution> solutions = new ArrayList<>();

    private TextView mySolutionText;

    /**
     * Working copy that loads, deletions and updates act on; its contents are copied into
     * solutions before every notifyDataSetChanged.
     */
    private List<FollowupSolution> solutionLists = new ArrayList<>();

    private LinearLayout bottomGuideView;

    private View footerGuideView;

    FollowupSolutionListAdapter solutionListAdapter;

    /**
     * Kept so setDefaultSolution can ignore a second tap while an earlier request is still
     * running.
     */
    private SetDefaultSolutionTask setDefaultSolutionTask;

    Context mContext;

    /**
     * Plain launch without a result; spm is passed through as the source_page extra.
     */
    public static void go(Context context, String patientId, SolutionInfo solutionInfo, String source,String spm)
    {
        Intent intent = new Intent(context, FollowupSolutionListActivity.class);
        intent.putExtra(SOURCE_ACTIVITY, source);
        intent.putExtra("solutionInfo", solutionInfo);
        intent.putExtra("patientid", patientId);
        intent.putExtra("source_page",spm);
        context.startActivity(intent);
    }

    /**
     * For-result launch; the request code is also stored statically so setResult can choose which
     * result intent to build, for example 102 for the schedule list or 200 for patient settings.
     */
    public static void go(Activity activity, String patientId, SolutionInfo solutionInfo, String source,
                          int requestCode)
    {
        sourceRequestCode = requestCode;
        Intent intent = new Intent(activity, FollowupSolutionListActivity.class);
        intent.putExtra(SOURCE_ACTIVITY, source);
        intent.putExtra("solutionInfo", solutionInfo);
        intent.putExtra("patientid", patientId);
        intent.putExtra("source_page",activity.getClass().getSimpleName());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch used when adding a patient; an addPatient value of "addPatient" makes initDialog show
     * the set-solution tip bar, and name is put in front of the tip text.
     */
    public static void go(Context context, String addPatient, String patientId, String source,String name,String spm)
    {
        Intent intent = new Intent(context, FollowupSolutionListActivity.class);
        intent.putExtra(SOURCE_ACTIVITY, source);
        intent.putExtra("ADD_PATIENT", addPatient);
        intent.putExtra("patientid", patientId);
        intent.putExtra("PATIENT_NAME", name);
        intent.putExtra("source_page",spm);
        context.startActivity(intent);
    }

    /**
     * Writes the new solution to the local cache before broadcasting, so the reload that the
     * create action triggers already finds it offline.
     */
    public static void refreshSolutionListAfterSolutionAdded(FollowupSolution followupSolution)
    {
        List<FollowupSolution> list = new ArrayList<>();
        list.add(followupSolution);
        FollowupDao.getInstance().insertFollowupSolutions(list);

        refreshSolutionList(followupSolution, SOLUTION_LIST_CREATE_ACTION);
    }

    /**
     * Updates the cached row first, then broadcasts so an open list patches its in-memory entry.
     */
    public static void refreshSolutionListAfterSolutionUpdated(FollowupSolution solution)
    {
        FollowupDao.getInstance().updateFollowupSolution(solution);

        refreshSolutionList(solution, SOLUTION_LIST_UPDATE_ACTION);
    }

    /**
     * Sent through the application context, so any registered instance of this screen receives it
     * regardless of which screen calls it.
     */
    public static void refreshSolutionList(FollowupSolution followupSolution, String actionType)
    {
        Intent solutionModifyIntent = new Intent();
        solutionModifyIntent.setAction(actionType);
        solutionModifyIntent.putExtra(FOLLOWUP_SOLUTION, followupSolution);
        XSLApplicationLike.getInstance().sendBroadcast(solutionModifyIntent);
    }

    /**
     * Order matters: initView must run first because init builds the adapter on solutionList and
     * initListener attaches to the views and the inflated footer that initView creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.followup_solution_list);
        isEditing = false;
        initView();
        init();
        initListener();
    }

    /**
     * Unregisters the receiver created in init; the null check covers a destroy that happens
     * before registration.
     */
    @Override
    protected void onDestroy()
    {
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    /**
     * A result code of 100 means a solution and start time were chosen downstream; the extras
     * solutionId, solutionName, subItemId and time are copied into solutionInfo, which is then
     * returned through setResult before this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (100 == resultCode)
        {
            solutionListAdapter.setSelectedSolutionId(data.getStringExtra("solutionId"));

            // Callers may launch without a current solution, so a fresh SolutionInfo is created to
            // carry the choice back.
            if (solutionInfo == null)
            {
                solutionInfo = new SolutionInfo();
            }

            solutionInfo.setSolutionUID(data.getStringExtra("solutionId"));
            solutionInfo.setSolutionName(data.getStringExtra("solutionName"));
            solutionInfo.setSubItemId(data.getIntExtra("subItemId", 0));
            solutionInfo.setBaseDate(data.getStringExtra("time"));

            solutionListAdapter.notifyDataSetChanged();

            setResult();
            finish();
        }
    }

    /**
     * Sets the result before the default back handling finishes the activity, so the caller still
     * receives the current selection.
     */
    @Override
    public void onBackPressed()
    {
        setResult();
        super.onBackPressed();
    }

    /**
     * Every listener ends with SensorsDataAutoTrackHelper.trackViewOnClick, including the
     * early-return paths, so each click is recorded once.
     */
    private void initListener()
    {
        back.setOnClickListener(v -> {
            setResult();
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        solutionList.setOnItemClickListener(new SolutionListItemClickListener());

        // Passes whether the caller is the chat screen so the store opens in the matching mode.
        solutionStoreEntry.setOnClickListener(v -> {
            FollowupSolutionStoreActivity
                    .go(FollowupSolutionListActivity.this, FollowupChatActivity.ACTIVITY_NAME.equals(sourceActivity));
            MedChartDataAnalyzer.trackPageView("随访方案库页");

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Creating a solution needs a signed-in user; otherwise only the login dialog is shown.
        createSolutionEntry.setOnClickListener(v -> {
            if (!UserSystemUtil.hasUserLogin())
            {
                UserSystemUtil.showLoginDialog(FollowupSolutionListActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            FollowupUserDefinedSolutionModifyActivity.goCreateSolutionActivity(this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        closeSetSolutionTip.setOnClickListener(v -> {
            finish();
            setSolutionTitle.setVisibility(View.GONE);
            setSolutionTipLayout.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Opens the solution editor in "defaultSolution" mode for the current patient after hiding
        // the tip and finishing this screen.
        goSetSolutionTip.setOnClickListener(v -> {
            if (!UserSystemUtil.hasUserLogin())
            {
                UserSystemUtil.showLoginDialog(FollowupSolutionListActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            finish();
            setSolutionTitle.setVisibility(View.GONE);
            setSolutionTipLayout.setVisibility(View.GONE);

            FollowupUserDefinedSolutionModifyActivity.goCreateSolutionActivity(this, "defaultSolution",patientId);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Both guide views open the same page; only one is visible at a time, as decided by
        // handleFooterView.
        bottomGuideView.setOnClickListener(v -> {
            openWebView(mContext, "https://guide.example/p/PNOG9");
            MedChartDataAnalyzer.trackClick("随访方案页","点击引导");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        footerGuideView.setOnClickListener(v -> {
            openWebView(mContext, "https://guide.example/p/PNOG9");
            MedChartDataAnalyzer.trackClick("随访方案页","点击引导");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * Opens the guide page without a session key, share button, menu or close button, with only a
     * progress bar shown.
     */
    private void openWebView(Context context,String url) {
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        builder.setURL(url)
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true);

        XSLWebViewActivity.go(context, XSLWebViewActivity.class, builder.build());
    }

    /**
     * Builds the reply for the screen that launched this one, chosen by the stored request code;
     * codes other than 102 and 200 set no result.
     */
    private void setResult()
    {
        switch (sourceRequestCode)
        {
            case 102:
                Intent dailysheetIntent = new Intent(this, FollowupSolutionScheduleListActivity.class);
                // Sends an empty id when no solution is known, so the schedule list always
                // receives the SOLUTION_ID extra.
                dailysheetIntent.putExtra("SOLUTION_ID",solutionInfo != null ? solutionInfo.getSolutionUID() : "");
                setResult(RESULT_OK, dailysheetIntent);
                break;
            case 200:
                Intent patientSetIntent = new Intent(this, FollowupPatientSetActivity.class);

                // With nothing selected no result is set for code 200, and the caller gets
                // whatever result was set earlier, if any.
                if (null == solutionInfo)
                {
                    return;
                }

                patientSetIntent.putExtra("solutionInfo", solutionInfo);
                setResult(RESULT_OK, patientSetIntent);
                break;
            default:
                break;
        }
    }

    /**
     * solutionInfo must be read before setListAdapter, because the adapter's preselected id comes
     * from getSelectedSolutionId.
     */
    private void init()
    {
        sourceActivity = getIntent().getStringExtra(SOURCE_ACTIVITY);
        solutionInfo = getIntent().getParcelableExtra("solutionInfo");
        patientId = getIntent().getStringExtra("patientid");

        setListAdapter();

        loadSolutionFromServerSide();

        registerReceiver();
    }

    /**
     * The single filter covers all four actions sent by the static helpers; on Android 13 and
     * later the receiver is registered as not exported, so it gets only broadcasts from this app.
     */
    private void registerReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SOLUTION_LIST_UPDATE_ACTION);
        intentFilter.addAction(SOLUTION_LIST_CREATE_ACTION);
        intentFilter.addAction(SOLUTION_LIST_DELETE_ACTION);
        intentFilter.addAction(SOLUTION_LIST_PATIENTS_COUNT_CHANGED);
        receiver = new FollowupSolutionsBroadcastReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Three cases: signed in and offline shows the cache only; signed in and online shows the
     * cache at once and then replaces it with the server list; signed out shows an empty list.
     */
    private void loadSolutionFromServerSide()
    {
        if (UserSystemUtil.hasUserLogin() && !NetworkUtils.isNetworkConnected())
        {
            loadCacheData();
        }
        else if(UserSystemUtil.hasUserLogin() && NetworkUtils.isNetworkConnected())
        {
            loadCacheData();
            getFollowupSolutions();
        }
        else
        {
            solutionLists = new ArrayList<>();
            updateDataSource(solutionLists);
            solutionListAdapter.notifyDataSetChanged();
            setMySolutionTextVisibility();
        }
    }

    /**
     * Replaces the working list with the cached rows and re-applies the current edit state, which
     * hides the default button when the cache is empty.
     */
    private void loadCacheData()
    {
        solutionLists = FollowupDao.getInstance().loadFollowupSolutions();
        updateDataSource(solutionLists);
        switchEditState(isEditing);
        solutionListAdapter.notifyDataSetChanged();
        setMySolutionTextVisibility();
    }

    private void setListAdapter()
    {
        solutionListAdapter = new FollowupSolutionListAdapter(this, solutions, getSelectedSolutionId(),
                FollowupChatActivity.ACTIVITY_NAME.equals(sourceActivity));
        solutionList.setAdapter(solutionListAdapter);
    }

    /**
     * An empty string means nothing is preselected.
     */
    private String getSelectedSolutionId()
    {
        return solutionInfo == null ? "" : solutionInfo.getSolutionUID();
    }

    /**
     * Besides looking up views, this wires the title-bar toggle and the confirm button, inflates
     * the footer guide used by handleFooterView and fills the add-patient tip.
     */
    private void initView()
    {
        solutionList = (ListView) findViewById(R.id.followup_solution_list);
        back = (LinearLayout) findViewById(R.id.back_title_back);

        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText("随访方案");

        rightText = (TextView) findViewById(R.id.back_title_right_text);
        // Flips edit mode, then reloads from the cache; loadCacheData applies the same edit state
        // again, so the rows are redrawn from stored data with the new mode.
        rightText.setOnClickListener(v -> {
            switchEditState(!isEditing);
            loadCacheData();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        solutionStoreEntry = findViewById(R.id.followup_solution_store);
        createSolutionEntry = findViewById(R.id.followup_solution_new);

        setSolutionTitle = findViewById(R.id.set_solution_tip_title_bar);
        setSolutionTipLayout = findViewById(R.id.set_solution_tip_layout);
        closeSetSolutionTip = findViewById(R.id.close_set_solution);
        setSolutionTipContent = findViewById(R.id.solution_dialog_content);
        goSetSolutionTip = findViewById(R.id.solution_dialog_goset);

        mySolutionText = findViewById(R.id.followup_solution_my_solutions_text);

        defaultSolutionSet = findViewById(R.id.followup_solution_default_set);
        defaultSolutionSet.setText(getString(R.string.common_ensure));
        // The first time a default is set while a row is selected, a confirmation dialog appears
        // and the preference flag is saved only on OK; otherwise the selection is sent at once,
        // and a null selection is sent as id "0".
        defaultSolutionSet.setOnClickListener(v -> {
            if (MySharedPreferences.isFirstSetDefaultSolution(mContext) && solutionListAdapter.getIsSelected()){
                DialogUtil.showCommonDialog(
                        mContext,
                        XSLApplicationLike.getInstance().getString(R.string.common_title_of_tips),
                        getString(R.string.set_followup_programme),
                        getString(R.string.common_cancel),
                        getString(R.string.common_ensure),
                        new CommonDialogCallback() {
                            @Override
                            public void onOKButtonClick() {
                                setDefaultSolution(solutionListAdapter.getSelectedSolution());
                                MySharedPreferences.setDefaultSolution(mContext);
                            }

                            @Override
                            public void onCancelButtonClick() {

                            }
                        }
                );
            } else {
                setDefaultSolution(solutionListAdapter.getSelectedSolution());
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        bottomGuideView = findViewById(R.id.solution_guide_bottom_layout);

        footerGuideView = View.inflate(mContext, R.layout.followup_solution_list_guide_layout, null);

        initDialog();
    }

    /**
     * Posting defers the footer check until the list has been laid out, since getHeight reports 0
     * before layout.
     */
    @Override
    protected void onResume() {
        super.onResume();

        solutionList.post(new Runnable() {
            @Override
            public void run() {
                initFooterView();
            }
        });

    }

    /**
     * An empty adapter shows the pinned bottom guide; otherwise the space check uses a 48dp row
     * height converted to pixels.
     */
    private void initFooterView() {
        ListAdapter listAdapter = solutionList.getAdapter();
        if (listAdapter == null || listAdapter.getCount() == 0) {
            bottomGuideView.setVisibility(View.VISIBLE);
        } else {
            int listHeight = solutionList.getHeight();
            int oneItemHeight = ScreenUtil.dip2px(mContext, 48.0F);
            handleFooterView(listHeight, oneItemHeight, solutionLists.size());
        }
    }

    // Show the guide as a list footer once the items fill the list, otherwise pin it at the bottom
    private void handleFooterView(int listHeight, int oneItemHeight, int count) {
        // Integer division gives the number of rows that fit, less two: a 960 px list with 96 px
        // rows gives 10 - 2 = 8, so 8 or more solutions move the guide into the list footer.
        if (count >= (listHeight / oneItemHeight - 2)) {
            // This screen adds at most one footer, so a count of one means the footer is already
            // in place.
            if (solutionList.getFooterViewsCount() == 1) {
                return;
            }
            // Removing first keeps the same footer view from being added twice.
            solutionList.removeFooterView(footerGuideView);
            solutionList.addFooterView(footerGuideView);

            bottomGuideView.setVisibility(View.GONE);
        } else {
            // The pinned guide already showing means no footer is present, so there is nothing to
            // undo.
            if (bottomGuideView.getVisibility() == View.VISIBLE) {
                return;
            }
            solutionList.removeFooterView(footerGuideView);

            bottomGuideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tip bar is shown only for the add-patient launch, but its text is always filled.
     */
    private void initDialog()
    {
        String addPatient = getIntent().getStringExtra("ADD_PATIENT");
        String patientName = getIntent().getStringExtra("PATIENT_NAME");

        if ("addPatient".equals(addPatient))
        {
            setSolutionTitle.setVisibility(View.VISIBLE);
            setSolutionTipLayout.setVisibility(View.VISIBLE);
        }

        setSolutionTipContent.setText(patientName + getString(R.string.followup_solution_tip_content));
        goSetSolutionTip.setText(getString(R.string.followup_solution_tip_goset));
    }

    /**
     * A null solution sends "0" and skips the analytics event; the request is dropped while an
     * earlier task is still running or when there is no network.
     */
    final void setDefaultSolution(final FollowupSolution solution)
    {
        String defaultSolutionId = "0";
        if (solution != null)
        {
            defaultSolutionId = solution.getSolutionUID();
            MedChartDataAnalyzer.trackEvent("solution_set", new HashMap<String, Object>(){
                {
                    put("item_nid",solution.getSolutionUID());
                    put("item_title",solution.getName());
                }
            });
        }

        if (null != setDefaultSolutionTask && setDefaultSolutionTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            return;
        }

        if (NetworkUtils.noNetworkConnection())
        {
            ToastWrapper.showText(getString(R.string.no_network));

            return;
        }

        setDefaultSolutionTask = new SetDefaultSolutionTask();
        setDefaultSolutionTask.execute(defaultSolutionId);
    }

    /**
     * The toggle takes effect only when solutionLists has entries; an empty or null list hides the
     * confirm button and blanks the title-bar text, and isEditing keeps its old value.
     */
    private void switchEditState(boolean tmpIsEditing)
    {
        if(solutionLists != null && solutionLists.size() != 0) {
            isEditing = tmpIsEditing;
            if (isEditing) {
                rightText.setText(getString(R.string.common_cancel));
                defaultSolutionSet.setVisibility(View.VISIBLE);
            } else {
                rightText.setText("设置默认");
                defaultSolutionSet.setVisibility(View.GONE);
            }
            solutionListAdapter.setIsEditing(isEditing);
        }else {
            defaultSolutionSet.setVisibility(View.GONE);
            rightText.setText("");
        }
    }

    /**
     * Reads solutions, the adapter's list, so it must run after updateDataSource to reflect the
     * latest data.
     */
    private void setMySolutionTextVisibility()
    {
        if (solutions.isEmpty())
        {
            mySolutionText.setVisibility(View.GONE);
        }
        else
        {
            mySolutionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies into the list the adapter already holds rather than swapping references, which is why
     * the adapter needs no new list.
     */
    private void updateDataSource(List<FollowupSolution> followupSolutions)
    {
        solutions.clear();
        solutions.addAll(followupSolutions);
    }

    /**
     * The request runs on the io scheduler, the response operator turns the HTTP reply into the
     * solution list, and the result is handled on the main thread.
     */
    private void getFollowupSolutions()
    {
        addSubscription(MedChartHttpClient.getServiceInstance().getFollowupSolutions()
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<List<FollowupSolution>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(followupSolutions -> {
                    solutionLists = followupSolutions;
                    updateDataSource(followupSolutions);
                    // The cache is cleared before inserting, so solutions removed on the server do
                    // not linger offline.
                    FollowupDao.getInstance().clearFollowupSolutions();
                    FollowupDao.getInstance().insertFollowupSolutions(solutionLists);

                    switchEditState(isEditing);
                    solutionListAdapter.notifyDataSetChanged();
                    setMySolutionTextVisibility();
                }, new MedChartDefaultErrorHandler()));
    }

    /**
     * Edit mode only toggles the tapped row; the chat caller goes to the start-time screen; any
     * other caller opens a customized solution for type 0 or a user-defined preview for type 1,
     * and other types open nothing.
     */
    private class SolutionListItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (isEditing)
            {
                solutionListAdapter.checkPosition(position);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            FollowupSolution solution = solutionListAdapter.getItem(position);

            if (FollowupChatActivity.ACTIVITY_NAME.equals(sourceActivity))
            {
                boolean isDefaultSolution = true;

                // isDefaultSolution is true unless the tapped solution is the one preselected:
                // with preselected id "A", tapping "A" gives false and tapping "B" gives true.
                if (!StringUtils.isBlank(getSelectedSolutionId()))
                {
                    isDefaultSolution = !getSelectedSolutionId().equals(solution.getSolutionUID());
                }

                FollowupSetStartTimeActivity
                        .go(FollowupSolutionListActivity.this, solution, patientId, solutionInfo, isDefaultSolution);

                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            if (0 == solution.getSolutionType())
            {
                FollowupCustomizedSolutionActivity.go(FollowupSolutionListActivity.this, solution);
            }

            if (1 == solution.getSolutionType())
            {
                FollowupUserdefinedSolutionPreviewActivity.go(FollowupSolutionListActivity.this, solution);
            }

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    }

    /**
     * Applies broadcast changes to solutionLists and refreshes the adapter; create reloads
     * everything, while update, delete and count changes patch one entry matched by solution UID.
     */
    private class FollowupSolutionsBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);

            // Checked first because it needs only the patient count from the extra.
            if (SOLUTION_LIST_PATIENTS_COUNT_CHANGED.equals(intent.getAction()))
            {
                patientsCountChanged(intent);
                return;
            }

            FollowupSolution solution = intent.getParcelableExtra(FOLLOWUP_SOLUTION);

            // The created solution in the extra is not used; the full list is reloaded instead.
            if (SOLUTION_LIST_CREATE_ACTION.equals(intent.getAction()))
            {
                newSolutionAdded();
                return;
            }

            if (SOLUTION_LIST_UPDATE_ACTION.equals(intent.getAction()))
            {
                solutionUpdated(solution);
                return;
            }

            if (SOLUTION_LIST_DELETE_ACTION.equals(intent.getAction()))
            {
                solutionDeleted(solution);
            }
        }

        /**
         * Scans from the end and stops at the first match, so at most one entry is removed;
         * removing during a backward scan leaves the earlier indexes unchanged.
         */
        private void solutionDeleted(FollowupSolution solution)
        {
            for (int position = solutionLists.size() - 1; position >= 0; position--)
            {
                FollowupSolution followupSolution = solutionLists.get(position);

                String solutionUID = followupSolution.getSolutionUID();

                if (solutionUID.equals(solution.getSolutionUID()))
                {
                    solutionLists.remove(position);
                    updateDataSource(solutionLists);
                    solutionListAdapter.notifyDataSetChanged();
                    setMySolutionTextVisibility();
                    return;
                }
            }
        }

        /**
         * Only items, name and patient count are copied into the existing entry, so any other
         * fields keep their old values.
         */
        private void solutionUpdated(FollowupSolution solution)
        {
            for (int position = 0; position < solutionLists.size(); position++)
            {
                FollowupSolution followupSolution = solutionLists.get(position);

                String solutionUID = followupSolution.getSolutionUID();

                if (solutionUID.equals(solution.getSolutionUID()))
                {
                    followupSolution.setItems(solution.getItems());
                    followupSolution.setName(solution.getName());
                    followupSolution.setPatientsCount(solution.getPatientsCount());

                    updateDataSource(solutionLists);
                    solutionListAdapter.notifyDataSetChanged();
                    setMySolutionTextVisibility();
                    return;
                }
            }
        }

        private void newSolutionAdded()
        {
            loadSolutionFromServerSide();
        }

        /**
         * Changes only the count of the first matching entry and leaves the others untouched.
         */
        private void patientsCountChanged(Intent intent)
        {
            FollowupSolution countChangedSolution = intent.getParcelableExtra(FOLLOWUP_SOLUTION);

            for (int position = 0; position < solutionLists.size(); position++)
            {
                FollowupSolution followupSolution = solutionLists.get(position);

                String solutionUID = followupSolution.getSolutionUID();

                if (countChangedSolution.getSolutionUID().equals(solutionUID))
                {
                    followupSolution.setPatientsCount(countChangedSolution.getPatientsCount());
                    updateDataSource(solutionLists);
                    solutionListAdapter.notifyDataSetChanged();
                    setMySolutionTextVisibility();
                    return;
                }
            }
        }
    }

    /**
     * Sends the chosen id off the main thread with a loading dialog shown; on success it refetches
     * the list from the server, leaves edit mode and asks the adapter to move the default to the
     * top.
     */
    private class SetDefaultSolutionTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            return HttpServese.setDefaultFollowupSolution(params[0]);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(FollowupSolutionListActivity.this, "设置中");
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();

            // On failure the loading dialog is still dismissed, but edit mode and the list stay as
            // they were.
            if (HttpJsonResult.isSuccessful(result))
            {
                getFollowupSolutions();
                ToastWrapper.showText("设置成功");
                switchEditState(false);
                solutionListAdapter.orderDefaultTop();
            }
        }
    }
}
