/*
 * Shows follow-up solutions in one list with a user-defined section and a customized section, each
 * under a header row, and routes taps to viewing, creating, applying for or scheduling a solution.
 * onCreate reads the launch extras, attaches an adapter over the solutions list and loads the
 * data. Data comes from the network through RetrieveSolutionTask, which also refreshes the
 * FollowupDao cache, or from that cache when offline or when the request fails. solutionLists
 * holds the two source lists, and solutions is the flattened row list the adapter shows, rebuilt
 * by updateDataSource. Other screens report creations, edits, deletions and patient-count changes
 * through refreshSolutionList broadcasts, which the receiver applies to solutionLists.
 */
package com.drarorel.dossier.followup;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.domain.solutionJsonResult.CustomizedFormItem;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolutionCategory;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolutionLists;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolutionsJsonResult;
import com.drarorel.dossier.followup.domain.solutionJsonResult.SolutionBase;
import com.drarorel.dossier.followup.domain.solutionJsonResult.UserDefinedFormItem;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.AlvaTor.widgets.ToastWrapper;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.AppUrls;

import java.util.ArrayList;
import java.util.List;

public class FollowupSolutionListActivity extends Activity
{
    /**
     * These four actions are the ones the receiver registers for; refreshSolutionList has to be
     * called with one of them for this list to react.
     */
    public static final String SOLUTION_LIST_UPDATE_ACTION = "com.drarorel.dossier.followup.action.UPDATE";
    public static final String SOLUTION_LIST_CREATE_ACTION = "com.drarorel.dossier.followup.action.CREATE";
    public static final String SOLUTION_LIST_PATIENTS_COUNT_CHANGED = "com.drarorel.dossier.followup.action.COUNT_CHANGED";
    public static final String SOLUTION_LIST_DELETE_ACTION = "com.drarorel.dossier.followup.action.DELETE";
    /**
     * Extra key for the caller's name; the value "FollowupChatActivity" switches solution taps to
     * choosing a start time for a patient.
     */
    public static final String SOURCE_ACTIVITY = "source";
    public static final String FOLLOWUP_SOLUTION = "solution";

    private ListView solutionList;

    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never replaced.
     */
    private List<SolutionBase> solutions = new ArrayList<SolutionBase>();
    private FollowupSolutionListAdapter solutionListAdapter;

    /**
     * Reassigned on every load; the receiver edits its two lists in place.
     */
    private FollowupSolutionLists solutionLists = new FollowupSolutionLists();

    private String sourceActivity;
    private SolutionInfo solutionInfo;
    private String patientId;
    private ImageView backImg;
    private FollowupSolutionsBroadcastReceiver receiver;

    /**
     * The "solutionInfo" and "patientid" keys must match the ones read in init.
     */
    public static void go(Activity activity, String id, SolutionInfo solutionInfo, String fromActivity)
    {
        Intent intent = new Intent(activity, FollowupSolutionListActivity.class);
        intent.putExtra(FollowupSolutionListActivity.SOURCE_ACTIVITY, fromActivity);
        intent.putExtra("solutionInfo", solutionInfo);
        intent.putExtra("patientid", id);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters: views must exist before init builds the adapter, and init reads the
        // extras the adapter's arguments depend on.
        setContentView(R.layout.followup_solution_list);
        initView();
        init();
        initListener();
    }

    @Override
    protected void onDestroy()
    {
        if (receiver != null)
        {
            // Registered in init and released here so broadcasts stop reaching a destroyed
            // activity.
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Dispatches on resultCode 100, not requestCode. The result carries the chosen solution
        // id, a sub-item id that defaults to 0 and a time string stored as the base date, and the
        // adapter redraws to mark the new selection.
        if (100 == resultCode)
        {
            solutionListAdapter.setSelectedSolutionId(data.getStringExtra("solutionId"));
            solutionInfo.setSubItemId(data.getIntExtra("subItemId", 0));
            solutionInfo.setBaseDate(data.getStringExtra("time"));
            solutionListAdapter.notifyDataSetChanged();
        }
    }

    private void initListener()
    {
        backImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        solutionList.setOnItemClickListener(new SolutionListItemClickListener());
    }

    private void init()
    {
        sourceActivity = getIntent().getStringExtra(SOURCE_ACTIVITY);
        solutionInfo = (SolutionInfo) getIntent().getSerializableExtra("solutionInfo");
        patientId = getIntent().getStringExtra("patientid");
        // The adapter has to exist before loading, because the offline branch notifies it
        // synchronously.
        setListAdapter();
        loadSolutionFromServerSide();
        registerReceiver();
    }

    private void registerReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SOLUTION_LIST_UPDATE_ACTION);
        intentFilter.addAction(SOLUTION_LIST_CREATE_ACTION);
        intentFilter.addAction(SOLUTION_LIST_DELETE_ACTION);
        intentFilter.addAction(SOLUTION_LIST_PATIENTS_COUNT_CHANGED);
        receiver = new FollowupSolutionsBroadcastReceiver();
        // From API 33 a runtime-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which is where
        // refreshSolutionList sends them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, intentFilter);
        }
    }

    private void loadSolutionFromServerSide()
    {
        // When offline, the cached solutions are shown at once with a toast, and no task is
        // started.
        if (NetworkUtils.noNetworkConnection(XSLApplication.getInstance()))
        {
            ToastWrapper.makeText(this, R.string.tipinfo_network_notfound, Toast.LENGTH_SHORT).show();
            solutionLists = FollowupDao.getInstance().loadFollowupSolutions();
            updateDataSource(solutionLists);
            solutionListAdapter.notifyDataSetChanged();
            return;
        }
        new RetrieveSolutionTask(this).execute();
    }

    private void setListAdapter()
    {
        // The last argument is true only when the caller identified itself as
        // FollowupChatActivity.
        solutionListAdapter = new FollowupSolutionListAdapter(this, solutions, getSelectedSolutionId(), ("FollowupChatActivity".equals(sourceActivity)));
        solutionList.setAdapter(solutionListAdapter);
    }

    private String getSelectedSolutionId()
    {
        // Falls back to an empty string when the activity was started without a SolutionInfo.
        return solutionInfo == null ? "" : solutionInfo.getSolutionUID();
    }

    private void initView()
    {
        solutionList = (ListView) findViewById(R.id.followup_solution_list);
        backImg = (ImageView) findViewById(R.id.back_img);
    }

    /**
     * Flattens the two source lists into rows in this order: user-defined header, user-defined
     * solutions, a blank separator (showBlank true), customized header, customized solutions. For
     * example, two user-defined and three customized solutions give eight rows, with the separator
     * at position 3. Click handling depends on these header titles and the separator flag, so a
     * change here must be matched there.
     */
    private void updateDataSource(FollowupSolutionLists followupSolutionLists)
    {
        solutions.clear();
        solutions.add(new FollowupSolutionCategory(getString(R.string.followup_solution_list_userDefine), "", false,
                                                   R.drawable.followup_solution_userdefine_icon));
        solutions.addAll(followupSolutionLists.getUserDefineList());
        solutions.add(new FollowupSolutionCategory("", "", true, 0));
        solutions.add(new FollowupSolutionCategory(
                getString(R.string.followup_solution_list_customized), getString(R.string.followup_solution_list_customized_free),
                false, R.drawable.followup_solution_customize_icon));
        solutions.addAll(followupSolutionLists.getCustomizationList());
    }

    private class FollowupSolutionsBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (SOLUTION_LIST_PATIENTS_COUNT_CHANGED.equals(intent.getAction()))
            {
                patientsCountChanged(intent);
            }
            else
            {
                // The create branch ignores this extra; update and delete match entries on its
                // solution UID.
                FollowupSolution<UserDefinedFormItem> userDefinedSolution = (FollowupSolution) intent
                        .getSerializableExtra(FOLLOWUP_SOLUTION);

                if (SOLUTION_LIST_CREATE_ACTION.equals(intent.getAction()))
                {
                    newSolutionAdded();
                }
                else if (SOLUTION_LIST_UPDATE_ACTION.equals(intent.getAction()))
                {
                    solutionUpdated(userDefinedSolution);
                }
                else if (SOLUTION_LIST_DELETE_ACTION.equals(intent.getAction()))
                {
                    solutionDeleted(userDefinedSolution);
                }
            }
        }

        private void solutionDeleted(FollowupSolution<UserDefinedFormItem> userDefinedSolution)
        {
            // Searches from the end and stops at the first match, so only one entry with that UID
            // is removed. The solutions list is then rebuilt because it holds its own references,
            // not the source list.
            for (int i = solutionLists.getUserDefineList().size() - 1; i >= 0; i--)
            {
                if (((FollowupSolution) solutionLists.getUserDefineList().get(i)).getSolutionUID().equals(userDefinedSolution.getSolutionUID()))
                {
                    solutionLists.getUserDefineList().remove(i);
                    updateDataSource(solutionLists);
                    solutionListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        private void solutionUpdated(FollowupSolution<UserDefinedFormItem> userDefinedSolution)
        {
            for (int i = 0; i < solutionLists.getUserDefineList().size(); i++)
            {
                FollowupSolution<UserDefinedFormItem> oldSolution = (FollowupSolution) solutionLists.getUserDefineList().get(i);
                if (oldSolution.getSolutionUID().equals(userDefinedSolution.getSolutionUID()))
                {
                    // Copies into the object already in the list instead of replacing it; only
                    // items, name and patient count change, and other fields keep their old
                    // values.
                    oldSolution.setItems(userDefinedSolution.getItems());
                    oldSolution.setName(userDefinedSolution.getName());
                    oldSolution.setPatientsCount(userDefinedSolution.getPatientsCount());
                    updateDataSource(solutionLists);
                    solutionListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        private void newSolutionAdded()
        {
            // A newly created solution is not inserted locally; the whole list is reloaded, from
            // the server when the network is available.
            loadSolutionFromServerSide();
        }

        private void patientsCountChanged(Intent intent)
        {
            FollowupSolution followupSolution = (FollowupSolution) intent.getSerializableExtra(FollowupSolutionListActivity.FOLLOWUP_SOLUTION);
            int i;
            // User-defined solutions are searched first, and the first UID match ends the method.
            for (i = 0; i < solutionLists.getUserDefineList().size(); i++)
            {
                FollowupSolution<UserDefinedFormItem> solution = (FollowupSolution) solutionLists.getUserDefineList().get(i);
                if (followupSolution.getSolutionUID().equals(solution.getSolutionUID()))
                {
                    solution.setPatientsCount(followupSolution.getPatientsCount());
                    updateDataSource(solutionLists);
                    solutionListAdapter.notifyDataSetChanged();
                    return;
                }
            }
            for (i = 0; i < solutionLists.getCustomizationList().size(); i++)
            {
                FollowupSolution<CustomizedFormItem> solution = (FollowupSolution) solutionLists.getCustomizationList().get(i);
                if (followupSolution.getSolutionUID().equals(solution.getSolutionUID()))
                {
                    solution.setPatientsCount(followupSolution.getPatientsCount());
                    // No rebuild is needed here: solutions holds references to the same solution
                    // objects, so changing the count and redrawing is enough. If neither list
                    // contains the UID, the broadcast has no effect.
                    solutionListAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public static void refreshSolutionList(FollowupSolution followupSolution, String action)
    {
        // The intent names no target component, so it reaches every receiver registered for the
        // action, including this activity's receiver while it is alive.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(FollowupSolutionListActivity.FOLLOWUP_SOLUTION, followupSolution);
        XSLApplication.getInstance().sendBroadcast(intent);
    }

    private class SolutionListItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
        {
            // Header, separator and solution rows all arrive here; a null item is ignored.
            SolutionBase item = (SolutionBase) solutionListAdapter.getItem(index);
            if (item != null)
            {
                if (item instanceof FollowupSolution)
                {
                    FollowupSolution solution = (FollowupSolution) item;
                    // From the chat screen, a tap selects this solution for the patient and skips
                    // the type-based screens below.
                    if ("FollowupChatActivity".equals(sourceActivity))
                    {
                        FollowupSetStartTimeActivity.go(FollowupSolutionListActivity.this, solution, patientId, solutionInfo);
                        return;
                    }
                    // Type 0 opens the customized view and type 1 the user-defined preview; any
                    // other type does nothing.
                    if (solution.getSolutionType() == 0)
                    {
                        FollowupCustomizedSolutionActivity.go(FollowupSolutionListActivity.this, solution);
                    }
                    if (1 == solution.getSolutionType())
                    {
                        CountlyAgent.onEvent(FollowupSolutionListActivity.this, "UMmyplan-viewmycustom", "查看我的自定义方案");
                        FollowupUserdefinedSolutionPreviewActivity.go(FollowupSolutionListActivity.this, solution);
                    }
                }
                if (item instanceof FollowupSolutionCategory)
                {
                    FollowupSolutionCategory category = (FollowupSolutionCategory) item;
                    // Taps on the separator do nothing. Headers are told apart by comparing their
                    // titles with the same string resources updateDataSource used to build them.
                    if (!category.isShowBlank())
                    {
                        if (category.getTitle()
                                    .equals(getString(R.string.followup_solution_list_customized)))
                        {
                            CountlyAgent.onEvent(FollowupSolutionListActivity.this, "UMmyplan-apply", "申请方案");
                            WebViewOptions options = new WebViewOptions();
                            options.setTitle(getString(R.string.followup_solution_apply));
                            options.setURL(AppUrls.applySolutionUrl());
                            WebViewActivity.openInternal(FollowupSolutionListActivity.this, options);
                        }
                        if (category.getTitle()
                                    .equals(getString(R.string.followup_solution_list_userDefine)))
                        {
                            CountlyAgent.onEvent(FollowupSolutionListActivity.this, "UMmyplan-addcustomplan", "新建自定义随访方案");
                            FollowupUserdefinedSolutionModifyActivity.goCreateSolutionActivity(FollowupSolutionListActivity.this);
                        }
                    }
                }
            }
        }
    }

    private class RetrieveSolutionTask extends AsyncTask<Void, Void, Boolean>
    {
        private Context context;
        private FollowupSolutionLists result;

        public RetrieveSolutionTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... empty)
        {
            // Connectivity is checked again because it may have changed since
            // loadSolutionFromServerSide ran; an invalid response also returns false, so
            // onPostExecute falls back to the cache.
            if (NetworkUtils.isNetworkConnected(XSLApplication.getInstance()))
            {
                String json = HttpServese.getFollowupSolutions();
                if (BaseJsonResult.isValid(json))
                {
                    result = FollowupSolutionsJsonResult.parse(json)
                                                        .getObj();
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute()
        {
            // The loading dialog shown here is dismissed at the start of onPostExecute on both
            // outcomes.
            ProgressDialogWrapper.showLoading(context);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            ProgressDialogWrapper.dismissLoading();
            if (!success)
            {
                // On failure the cache is left unchanged and shown as it is.
                solutionLists = FollowupDao.getInstance().loadFollowupSolutions();
                updateDataSource(solutionLists);
                solutionListAdapter.notifyDataSetChanged();
            }
            else
            {
                solutionLists = result;
                updateDataSource(solutionLists);
                // On success the cache is cleared and refilled with the fresh lists, so the
                // offline path later shows the last successful download.
                FollowupDao.getInstance()
                           .clearFollowupSolutions();
                FollowupDao.getInstance()
                           .insertFollowupSolutions(solutionLists);
                solutionListAdapter.notifyDataSetChanged();
            }
        }
    }
}
