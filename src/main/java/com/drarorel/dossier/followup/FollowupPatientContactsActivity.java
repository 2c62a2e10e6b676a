/*
 * Shows one follow-up patient's contacts with the linked medical record name and follow-up
 * solution name, and lets the user link a record, pick a solution or delete the patient. The
 * patient, record uid and solution arrive as intent extras set by go. onCreate wires the views and
 * reads those extras, then draws cached contacts from FollowupDao and, when online, starts
 * FamilyListTask to fetch fresh ones. A valid server reply is written back into the DAO, so
 * onResume and later offline starts can redraw from that cache. A running FamilyListTask is
 * cancelled when the screen pauses or before a new fetch starts.
 */
package com.drarorel.dossier.followup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.followup.domain.PatientContactsJsonResult;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.StringUtils;

import java.util.List;

/**
 * 体系化联络人Activity
 */
public class FollowupPatientContactsActivity extends BaseActivity {

    public static final String TAG = FollowupPatientContactsActivity.class
            .getSimpleName();
    public static final String KEY_SOURCE = "source";

    private ListView contactLists;
    private RelativeLayout selectLinkRecord;
    private RelativeLayout selectLinkSolution;
    private RelativeLayout deletePatient;
    private TextView patientName;
    /**
     * Read once in getTransferData and used by initView, setPatientName and the adapter;
     * getPatient() reads the same extra again rather than using this field.
     */
    private FollowupPatient patient;
    private String medicalRecordUID;
    private TextView solutionName;
    private FollowupDao followupDao;
    private FamilyListTask familyListTask;
    /**
     * Starts as the solution passed to go, then is replaced in setFamilyListLayout by the first
     * contact's solution; its current value is what the solution row hands to
     * FollowupSolutionListActivity.
     */
    private SolutionInfo solutionInfo;
    public static final String VALIDATE_STATUS = "0";

    /**
     * The extra keys must match the reads: patient as a Parcelable in getTransferData and
     * getPatient, uid in getTransferData and getRecordId, and solutionInfo as a Serializable in
     * initData.
     */
    public static void go(Context context, FollowupPatient patient,
            String medicalRecordUID, SolutionInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, FollowupPatientContactsActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("uid", medicalRecordUID);
        intent.putExtra("solutionInfo", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_contacts);

        // Order matters: views must exist before initView and setPatientName touch them, the DAO
        // from initData must exist before loadData, and initView and setPatientName need the
        // patient and uid read by getTransferData.
        initUi();
        initData();
        getTransferData();
        initView();
        setPatientName();
        initListeners();
        loadData();
    }

    private void initData() {
        followupDao = FollowupDao.getInstance();
        solutionInfo = (SolutionInfo) getIntent().getSerializableExtra(
                "solutionInfo");

    }

    private void initView() {
        if (patient != null) {
            // Only a validate status of "0" shows the delete row; any other value, including null,
            // hides it with INVISIBLE, which keeps its space in the layout. With no patient the
            // row keeps its layout default.
            if ("0".equals(patient.getValidateStatus())) {
                deletePatient.setVisibility(View.VISIBLE);
            } else {
                deletePatient.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tempPatientName is a static field on FollowupPatient, shared across screens; when set it
        // overrides the name from setPatientName and is written into the cached contact list
        // before that list is redrawn. On first start this runs right after onCreate, so the cache
        // is drawn twice.
        if (StringUtils.isNotBlank(FollowupPatient.tempPatientName)) {
            patientName.setText(FollowupPatient.tempPatientName);
            followupDao.updateFamilyListOneselfName(getPatientId(),
                    FollowupPatient.tempPatientName);
        }
        loadLocalData();
    }

    private void setPatientName() {
        // A blank uid means no record is linked. Otherwise the stored record's name is shown, and
        // if the uid no longer finds a record, the name from the patient extra is used instead.
        if (StringUtils.isBlank(medicalRecordUID)) {
            patientName.setText(getResources().getString(R.string.no_choice));
        } else {
            MedicalRecordDao dao = MedicalRecordDao.getInstance(this);
            MedicalRecord medicalRecord = dao
                    .findMedicalRecord(medicalRecordUID);
            if (medicalRecord == null) {
                patientName.setText(StringUtils.nullSafeTrim(patient
                        .getPatientName()));
            } else {
                patientName.setText(StringUtils.nullSafeTrim(medicalRecord
                        .getPatientName()));
            }
        }
    }

    private void getTransferData() {
        patient = (FollowupPatient) getIntent().getParcelableExtra("patient");
        medicalRecordUID = getIntent().getStringExtra("uid");
    }

    /**
     * 加载网络数据
     * 
     * @param isShowProgressDialog
     *            是否显示加载条
     */
    private void loadNetData(boolean isShowProgressDialog) {
        // Cancelling first keeps an older running fetch from finishing later and redrawing over
        // the newer one.
        cancelRunningTasks();
        familyListTask = new FamilyListTask(isShowProgressDialog);
        familyListTask.execute();
    }

    private String getPatientId() {
        // Reads the patient from the intent on each call, including from the background threads of
        // FamilyListTask and the delete task, so the screen must be started with a patient extra.
        return getPatient().getId();
    }

    private void initUi() {
        contactLists = (ListView) findViewById(R.id.listView);
        selectLinkRecord = (RelativeLayout) findViewById(R.id.select_link_record);
        selectLinkSolution = (RelativeLayout) findViewById(R.id.select_link_solution);
        deletePatient = (RelativeLayout) findViewById(R.id.delete_patient);
        patientName = (TextView) findViewById(R.id.patient_name);
        solutionName = (TextView) findViewById(R.id.solution_name);
    }

    private void initListeners() {
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowupPatientContactsActivity.this.finish();
            }
        });
        selectLinkRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link screen gets the patient and uid straight from the intent, not from the
                // fields.
                CountlyAgent.onEvent(FollowupPatientContactsActivity.this,
                        "UMpinfo-relatetomr", "关联病历");
                LinkRecordActivity.go(FollowupPatientContactsActivity.this,
                        getPatient(), getRecordId());
            }
        });
        deletePatientClickListener();
        selectLinkSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The solution passed may already have been replaced by the first loaded contact's
                // solution.
                FollowupSolutionListActivity.go(
                        FollowupPatientContactsActivity.this, getPatientId(),
                        solutionInfo, "FollowupChatActivity", "FollowupPatientContactsActivity");
            }
        });

    }

    /**
     * 删除患者点击的响应
     */
    private void deletePatientClickListener() {
        deletePatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountlyAgent.onEvent(FollowupPatientContactsActivity.this,
                        "UMpinfo-deletepatient", "删除患者");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        FollowupPatientContactsActivity.this);
                alertDialog.setMessage(getResources().getString(
                        R.string.delete_patient_hint));
                // The cancel listener is empty because an AlertDialog button dismisses the dialog
                // by itself.
                alertDialog.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        });
                alertDialog.setPositiveButton(
                        getResources().getString(R.string.ensure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Only doInBackground runs off the main thread; onPreExecute and
                                // onPostExecute run on it, so the loading indicator is shown and
                                // dismissed there.
                                new AsyncTask<Void, Void, Boolean>() {
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        ProgressDialogWrapper
                                                .showLoading(FollowupPatientContactsActivity.this);
                                    };

                                    @Override
                                    protected Boolean doInBackground(
                                            Void... params) {
                                        String result = HttpServese
                                                .removePatient(getPatientId());
                                        // Any reply that BaseJsonResult does not judge successful
                                        // is reported to the user as a failed deletion.
                                        if (BaseJsonResult
                                                .isSuccessful(result)) {
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    };

                                    @Override
                                    protected void onPostExecute(
                                            Boolean isSuccessful) {
                                        ProgressDialogWrapper.dismissLoading();
                                        // On failure the screen stays open, so the user can try
                                        // the deletion again.
                                        if (!isSuccessful) {
                                            ToastWrapper
                                                    .makeText(
                                                            FollowupPatientContactsActivity.this,
                                                            getResources()
                                                                    .getString(
                                                                            R.string.delete_fail),
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            // Return to the patient list (the main screen's follow-up tab)
                                            // before finishing this screen.
                                            goToFollowupPatientList();
                                            ToastWrapper
                                                    .makeText(
                                                            FollowupPatientContactsActivity.this,
                                                            getResources()
                                                                    .getString(
                                                                            R.string.delete_successful),
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                            // Finishing after opening the main tab means back
                                            // navigation does not return to the removed patient's
                                            // contacts.
                                            FollowupPatientContactsActivity.this
                                                    .finish();
                                        }
                                    };
                                }.execute();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    private void goToFollowupPatientList() {
        MainTabActivity.navigateToMainTab(this, 1, (String) null);
    }

    private String getRecordId() {
        // Unlike medicalRecordUID, this reads the uid extra again on each call.
        return getIntent().getStringExtra("uid");
    }

    private FollowupPatient getPatient() {
        return (FollowupPatient) getIntent().getParcelableExtra("patient");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume only redraws from the cache, so a fetch stopped here is not restarted when the
        // screen comes back.
        cancelRunningTasks();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Cached contacts are drawn first so the list is filled even offline; the network fetch
        // then replaces them if it returns any.
        loadLocalData();
        if (NetworkUtils.noNetworkConnection(this)) {
            ToastWrapper.showText(this,
                    getResources().getString(R.string.tipinfo_network_notfound));
        } else {
            loadNetData(true);
        }
    }

    private void loadLocalData() {
        List<PatientContact> familyList = followupDao
                .loadFamilyList(getPatientId());
        setFamilyListLayout(familyList);
    }

    private SolutionInfo getSolutionInfo(List<PatientContact> familyList) {
        // Callers pass only a non-empty list; the first contact's solution is taken as the
        // patient's solution.
        return familyList.get(0).getSolutionInfo();
    }

    private void setFamilyListLayout(List<PatientContact> familyList) {
        // An empty list leaves the current adapter and solution label as they are, so an empty
        // cache does not blank a list already shown.
        if (!familyList.isEmpty()) {
            solutionInfo = getSolutionInfo(familyList);
            // When the name is null or blank the label keeps its previous text, yet solutionInfo
            // has still been replaced, possibly by null.
            if (solutionInfo != null
                    && StringUtils
                            .isNotBlank(solutionInfo.getSolutionName())) {
                solutionName.setText(solutionInfo.getSolutionName());
            }
            FollowupPatientContactsAdapter contactsAdapter = new FollowupPatientContactsAdapter(
                    familyList, patient);
            contactLists.setAdapter(contactsAdapter);
            contactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This clears this patient's cached contacts (and those of patients no longer kept) before
     * storing the fresh contacts under the current patient id. It is called from doInBackground,
     * so it runs off the main thread.
     */
    private void cacheFamily(PatientContactsJsonResult jsonResult) {
        followupDao.clearFamilyList(getPatientId());
        followupDao.insertFamilyList(jsonResult.getObj(), getPatientId());
    }

    private void cancelRunningTasks() {
        // Only a RUNNING task is cancelled. A cancelled AsyncTask skips onPostExecute, so the
        // loading indicator it may have shown is dismissed here instead.
        if (familyListTask != null
                && familyListTask.getStatus() == AsyncTask.Status.RUNNING) {
            familyListTask.cancel(true);
            familyListTask = null;
            ProgressDialogWrapper.dismissLoading();
        }
    }

    public class FamilyListTask extends
            AsyncTask<Void, Void, PatientContactsJsonResult> {

        /**
         * False for background refreshes that should not cover the screen with a loading
         * indicator; loadData passes true.
         */
        private boolean isShowProgressDialog;

        public FamilyListTask(boolean isShow) {
            isShowProgressDialog = isShow;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowProgressDialog) {
                ProgressDialogWrapper
                        .showLoading(FollowupPatientContactsActivity.this);
            }
        }

        @Override
        protected PatientContactsJsonResult doInBackground(Void... params) {
            String result = HttpServese.getPatientContacts(getPatientId());
            PatientContactsJsonResult jsonResult;
            // When the reply is not valid, the cached contacts are wrapped in a new result so
            // onPostExecute handles both paths alike; for example, with three cached contacts and
            // an invalid reply, the list is redrawn with those same three. A valid reply is parsed
            // and cached before being returned.
            if (!BaseJsonResult.isValid(result)) {
                jsonResult = new PatientContactsJsonResult();
                jsonResult.setObj(followupDao
                        .loadFamilyList(getPatientId()));
            } else {
                jsonResult = PatientContactsJsonResult.parse(result);
                cacheFamily(jsonResult);
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(PatientContactsJsonResult result) {
            if (hasJsonResult(result)) {
                List<PatientContact> familyList = result.getObj();
                setFamilyListLayout(familyList);
            }
            // Dismissed whether or not this task showed the indicator and whether or not any
            // contacts came back.
            ProgressDialogWrapper.dismissLoading();
        }
    }

    private boolean hasJsonResult(PatientContactsJsonResult result) {
        return !resultIsEmpty(result);
    }

    private boolean resultIsEmpty(PatientContactsJsonResult result) {
        // A null result, a null list and an empty list all count as empty, so setFamilyListLayout
        // is never handed a null list from the task.
        return result == null || result.getObj() == null
                || result.getObj().isEmpty();
    }
}
