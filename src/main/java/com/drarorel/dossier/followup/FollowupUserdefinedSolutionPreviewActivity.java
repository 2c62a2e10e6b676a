/*
 * Shows one user-defined follow-up solution taken from the launching intent: its name, its form
 * items in a list, and its imported patient count, with actions to edit it, open the imported
 * patients, or delete it. onCreate binds the views, loads the solution and then wires the
 * listeners, and setValues redraws everything from the shared solution field. onActivityResult
 * either replaces that field entirely (code 200) or patches only its patient count (code 100).
 * Deletion goes through a confirm dialog, a network check, and a background task; on success it
 * removes the local copy, notifies the solution list screen and finishes.
 */
package com.drarorel.dossier.followup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.solutionJsonResult.BaseFormItem;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.domain.solutionJsonResult.UserDefinedFormItem;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.AlvaTor.widgets.ToastWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览自定义处方的Activity
 */
public class FollowupUserdefinedSolutionPreviewActivity extends BaseActivity
{
    /**
     * When this result code reaches onActivityResult, the screen takes a whole new solution from
     * the "SOLUTION" extra and redraws every view.
     */
    public static final int UPDATE_SOLUTION_RESULT_CODE = 200;
    /**
     * Intent extra key that go() writes the solution under and initData reads it back from.
     */
    public static final String KEY_FOLLOWUP_SOLUTION = "followupSolution";
    
    private TextView solutionTitle;
    
    private TextView patientsCount;
    
    private TextView deleteSolutionButton;
    
    private RelativeLayout patientCountArea;
    
    private TextView modifySolutionButton;
    
    private FollowupSolution<UserDefinedFormItem> solution;
    
    private ListView itemList;
    
    private ImageView backButton;
    
    private TextView deleteHint;
    
    /**
     * Kept so the dialog's own button handlers can dismiss it; it is assigned from show() each
     * time delete is tapped.
     */
    private AlertDialog deleteConfirmDialog; // 删除确认dialog
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_solution_preview);
        
        // Views must be bound before initData, because setValues writes into them. Listeners come
        // last because they read the loaded solution.
        initView();
        initData();
        initListener();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // data is dereferenced with no null check, so a result with this code must carry an intent
        // holding the "SOLUTION" extra.
        if (resultCode == UPDATE_SOLUTION_RESULT_CODE)
        {
            solution = (FollowupSolution<UserDefinedFormItem>) data
                    .getSerializableExtra("SOLUTION");
            setValues();
        }
        // Code 100 keeps the current solution and copies in only the new patient count. It then
        // refreshes the count text and the delete state; for example, a count of "3" shows "3",
        // disables delete and shows the hint.
        if(resultCode==100){
            FollowupSolution<UserDefinedFormItem> tempSolution = (FollowupSolution<UserDefinedFormItem>) data
                    .getSerializableExtra("SOLUTION");
            solution.setPatientsCount(tempSolution.getPatientsCount());
            
            setPatientCount(solution.getPatientsCount());
            showDeleteIfNeeded(tempSolution.getPatientsCount());
        }
    }
    
    private void initListener()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        deleteSolutionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CountlyAgent.onEvent(FollowupUserdefinedSolutionPreviewActivity.this,"FollowupSolutionPreviewActivity","自定义方案点击删除");
                // A fresh builder is created on every tap, and the shown dialog replaces the
                // stored reference that the buttons dismiss.
                deleteConfirmDialog = initDeleteConfirmDialog().show();
            }
        });
        
        modifySolutionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CountlyAgent.onEvent(FollowupUserdefinedSolutionPreviewActivity.this,"UMmyplan-edit","自定义方案点击编辑");
                // Passes the solution held at this moment, which may already be a replacement
                // delivered through onActivityResult.
                FollowupUserdefinedSolutionModifyActivity.goModifySolutionActivity(FollowupUserdefinedSolutionPreviewActivity.this, solution);
            }
        });
        
        patientCountArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setPatientCount writes "0" for both a null and a zero count, so this one text
                // check keeps both cases from opening the imported patients screen.
                if (!"0".equals(patientsCount.getText())) {
                    FollowupImportedPatientsActivity.go(
                            FollowupUserdefinedSolutionPreviewActivity.this,
                            solution);
                }
            }
        });
    }
    
    private void initView()
    {
        itemList = (ListView) findViewById(R.id.followup_solution_preview_listView);
        backButton = (ImageView) findViewById(R.id.followup_solution_preview_back);
        deleteSolutionButton = (TextView) findViewById(R.id.followup_solution_preview_delete);
        modifySolutionButton = (TextView) findViewById(R.id.followup_solution_preview_modify);
        patientsCount = (TextView) findViewById(R.id.followup_solution_preview_patients_count);
        solutionTitle = (TextView) findViewById(R.id.followup_solution_defined_title);
        patientCountArea = (RelativeLayout) findViewById(R.id.patient_count_area);
        deleteHint = (TextView) findViewById(R.id.followup_solution_preview_delete_hint);
    }
    
    private void initData()
    {
        
        Intent data = getIntent();
        // Unchecked cast of the extra. It must be present, because setValues dereferences the
        // solution at once.
        solution = (FollowupSolution<UserDefinedFormItem>) data
                .getSerializableExtra(KEY_FOLLOWUP_SOLUTION);
        
        setValues();
    }
    
    private void setValues()
    {
        List<UserDefinedFormItem> items = new ArrayList<UserDefinedFormItem>();
        // Each item is cast into a typed list, so any item that is not a UserDefinedFormItem
        // throws ClassCastException here.
        for (BaseFormItem baseItem : solution.getItems())
        {
            UserDefinedFormItem item = (UserDefinedFormItem) baseItem;
            items.add(item);
        }
        
        // A new adapter is built on every call, so a replacement solution from onActivityResult
        // fully replaces the list contents.
        FollowupSolutionContentAdapter adapter = new FollowupSolutionContentAdapter(this, items, false);
        itemList.setAdapter(adapter);
        
        solutionTitle.setText(solution.getName());
        setPatientCount(solution.getPatientsCount());
        showDeleteIfNeeded(solution.getPatientsCount());
    }
    
    /**
     * A zero or null count enables the button and hides the hint; a non-zero count disables the
     * button and shows the hint again. patientCount must be null or a decimal
     * integer string, or Integer.valueOf throws NumberFormatException.
     */
    private void showDeleteIfNeeded(String patientCount) {
        if (patientCount == null || Integer.valueOf(patientCount) == 0) {
            deleteSolutionButton
                    .setBackgroundColor(getResources().getColor(R.color.r8));
            deleteSolutionButton.setEnabled(true);
            deleteHint.setVisibility(View.GONE);
        } else {
            deleteSolutionButton.setEnabled(false);
            deleteHint.setVisibility(View.VISIBLE);
        }
    }
    
    private void setPatientCount(String patientCount)
    {
        // Any string that parses to zero is shown as "0" in dark grey; for example, "00" also
        // displays "0". Other counts are shown as given. A non-numeric string throws
        // NumberFormatException.
        if (null == patientCount || Integer.valueOf(patientCount) == 0)
        {
            patientsCount.setTextColor(getResources().getColor(R.color.darkgrey));
            patientsCount.setText("0");
            return;
        }
        
        patientsCount.setText(patientCount);
    }
    
    /**
     * Static entry point: the solution travels as a Serializable extra under KEY_FOLLOWUP_SOLUTION
     * and comes back as a copy in initData.
     */
    public static void go(Context context,FollowupSolution<UserDefinedFormItem> solution)
    {
        Intent intent = new Intent(context, FollowupUserdefinedSolutionPreviewActivity.class);
        intent.putExtra(KEY_FOLLOWUP_SOLUTION, solution);
        context.startActivity(intent);
    }
    
    /**
     * Returns the unshown builder so that the caller can store the dialog from show() in
     * deleteConfirmDialog. Both button handlers read that field.
     */
    private AlertDialog.Builder initDeleteConfirmDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.followup_customize_solution_delete_alert))
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i) {
                                deleteConfirmDialog.dismiss();

                            }
                        })
                .setPositiveButton(getResources().getString(R.string.ensure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int i) {
                                // When offline, this only shows a toast and starts no task. When
                                // online, it starts the delete task and then dismisses the dialog.
                                if (NetworkUtils
                                        .noNetworkConnection(
                                                XSLApplication.getInstance())) {
                                    ToastWrapper
                                            .showText(
                                                    FollowupUserdefinedSolutionPreviewActivity.this,
                                                    getString(R.string.tipinfo_network_notfound));
                                } else {
                                    new DeleteUserDefinedSolutionTask(
                                            FollowupUserdefinedSolutionPreviewActivity.this)
                                            .execute();
                                    deleteConfirmDialog.dismiss();
                                }
                            }
                        });
    }
    
    /**
     * Non-static inner class: it reads the outer solution field for the UID and calls the
     * activity's finish when the delete succeeds.
     */
    private class DeleteUserDefinedSolutionTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;

        public DeleteUserDefinedSolutionTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null response counts as failure; otherwise success is the result flag parsed from
            // the JSON reply.
            String result = HttpServese.deleteUserDefinedFollowupSolution(solution.getSolutionUID());
            if (result == null) {
                return false;
            } else {
                BaseJsonResult baseJsonResult = BaseJsonResult.parse(result);
                return baseJsonResult.result;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown on the UI thread before doInBackground runs.
            // onPostExecute dismisses it in both outcomes.
            ProgressDialogWrapper.showDialog(context, "", context.getString(R.string.followup_solution_defined_deleting));
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            ProgressDialogWrapper.dismissLoading();
            if (!isSuccess) {
                ToastWrapper.showText(context,
                        context.getString(R.string.followup_solution_defined_delete_failed));
            } else {
                ToastWrapper.showText(context,
                        context.getString(R.string.followup_solution_defined_delete_success));
                // Order on success: drop the local database copy by UID, broadcast the deletion to
                // the list screen with the DELETE action, then close this screen.
                FollowupDao.getInstance().removeFollowupSolution(solution.getSolutionUID());
                FollowupSolutionListActivity.refreshSolutionList(solution, "com.drarorel.dossier.followup.action.DELETE");
                finish();
            }
        }
    }
}
