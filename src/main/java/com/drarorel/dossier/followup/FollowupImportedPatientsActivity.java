/*
 * Lists the patients enrolled in one follow-up solution and lets the user remove them from a swipe
 * list. go starts the screen for a result and passes the solution as a parcelable extra. loadData
 * reads that extra, fills the header and fetches the patients into the shared list the adapter
 * wraps. A successful remove request drops the row, resets the patient's solution info in
 * FollowupDao and lowers the stored count. Leaving by the back image or the back key returns the
 * solution and hands it to FollowupSolutionListActivity.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatientSolution;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.views.listview.BaseSwipeListViewListener;
import com.drarorel.dossier.views.listview.SwipeListView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowupImportedPatientsActivity extends BaseActivity
{
    /**
     * The extra key that go writes and loadData reads.
     */
    public static final String KEY_SOLUTION = "followupPatientSolution";
    /**
     * Sent back on every exit through goBackBeforeActivity, whether or not any patient was
     * removed.
     */
    public static final int REMOVE_PATIENT_RESULT_CODE = 100;

    private FollowupSolution solution;
    private PatientsAdapter adapter;
    /**
     * This list is the same instance the adapter holds. getPatientsInSolution and adapter.remove
     * change it in place, so assigning a new list here would detach it from the adapter.
     */
    private List<FollowupPatientSolution> patients = new ArrayList<>();

    private SwipeListView patientList;

    public static void go(Activity activity, FollowupSolution solution)
    {
        Intent intent = new Intent(activity, FollowupImportedPatientsActivity.class);
        intent.putExtra(KEY_SOLUTION, solution);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_imported_patients);
        initView();
        initListeners();
        loadData();
    }

    private void loadData()
    {

        // showList runs before the solution is read, so the adapter is attached before any
        // response arrives. It needs patientList, which initView has already bound.
        showList();
        Intent intent = getIntent();
        // go must have supplied the solution. Without it, getParcelableExtra returns null and the
        // getName call below throws.
        solution = intent.getParcelableExtra(KEY_SOLUTION);
        setTextViewText(R.id.sub_title, solution.getName());
        setTextViewText(R.id.imported_patients_count,
                getString(R.string.imported_patients_count, solution.getPatientsCount()));
        getPatientsInSolution();
    }

    private void showList()
    {
        patientList.setSwipeListViewListener(new BaseSwipeListViewListener()
        {
            @Override
            public void onClickBackView(int position)
            {
                // Tapping the revealed back view of a row only closes the swipe at that position.
                patientList.closeAnimate(position);
            }
        });
        adapter = new PatientsAdapter(patients);
        patientList.setAdapter(adapter);
    }

    private void initView()
    {
        patientList = (SwipeListView)findViewById(R.id.patients_list);
    }

    private void initListeners()
    {
        findViewById(R.id.back_img).setOnClickListener(v -> {
            // The result is set before finish so the calling activity receives the solution.
            goBackBeforeActivity();
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void goBackBeforeActivity()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SOLUTION", solution);
        setResult(REMOVE_PATIENT_RESULT_CODE, returnIntent);
        // The solution, including any count lowered by removals, is handed over together with a
        // count-changed action string.
        FollowupSolutionListActivity.refreshSolutionList(solution,
                "com.drarorel.dossier.followup.action.COUNT_CHANGED");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is handled like the back image. The method returns false for every key and
        // never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            goBackBeforeActivity();
            finish();
        }
        return false;
    }

    private void deleteSolutionPatient(final FollowupPatientSolution patientSolution)
    {
        // The loading dialog is dismissed in the success callback; failures go to
        // MedChartDefaultErrorHandler.
        ProgressDialogWrapper.showLoading(this);

        // The request runs on the io scheduler and the result is observed on the main thread, so
        // httpResultHandle can touch views.
        addSubscription(MedChartHttpClient.getServiceInstance()
                .removeSolutionPatient(getRemovePatientRequestBody(patientSolution.getId()))
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    ProgressDialogWrapper.dismissLoading();
                    httpResultHandle(patientSolution);
                }, new MedChartDefaultErrorHandler()));
    }

    private HashMap<String, String> getRemovePatientRequestBody(final String patientId)
    {
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("solutionUID", solution.getSolutionUID());
        // A single patient id is sent as a plain string under the plural key.
        requestBody.put("patientIds", patientId);
        return requestBody;
    }

    private void httpResultHandle(final FollowupPatientSolution patientSolution)
    {
        // Removal uses List.remove(Object), so it depends on the patient's equals and drops only
        // the first match.
        adapter.remove(patientSolution);
        patientList.closeOpenedItems();
        String patientId = patientSolution.getId();
        SolutionInfo solutionInfo = new SolutionInfo();
        // The patient's stored solution info is replaced with a freshly constructed SolutionInfo.
        FollowupDao.getInstance().updatePatientSolutionInfo(patientId, solutionInfo);
        // The count string is parsed and decremented, so "5" becomes "4"; a non-numeric count
        // throws NumberFormatException. The label below shows the adapter's row count instead. If
        // the server reported 5 but 4 rows were loaded, one removal stores "4" and shows 3.
        solution.setPatientsCount(String.valueOf(Integer.valueOf(solution.getPatientsCount()) - 1));
        setTextViewText(R.id.imported_patients_count,
                getString(R.string.imported_patients_count, String.valueOf(adapter.getSolutions().size())));
    }

    private void getPatientsInSolution()
    {
        ProgressDialogWrapper.showLoading(this);
        addSubscription(MedChartHttpClient.getServiceInstance()
                .getSolutionPatients(getPatientsRequestBody())
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(patientSolutions -> {
                    ProgressDialogWrapper.dismissLoading();
                    // An empty response returns before clearing, so the rows already shown stay;
                    // on the first load that leaves the list empty.
                    if (patientSolutions.isEmpty())
                    {
                        return;
                    }
                    // The list is replaced in place, then the adapter is notified so the
                    // SwipeListView redraws.
                    patients.clear();
                    patients.addAll(patientSolutions);
                    adapter.notifyDataSetChanged();
                }, new MedChartDefaultErrorHandler()));
    }

    private HashMap<String, String> getPatientsRequestBody()
    {
        HashMap<String, String> requestBody = new HashMap<>();
        requestBody.put("solutionUID", solution.getSolutionUID());
        return requestBody;
    }

    private class PatientsAdapter extends BaseAdapter
    {
        private final List<FollowupPatientSolution> list;

        public PatientsAdapter(final List<FollowupPatientSolution> list)
        {
            this.list = list;
        }

        public List<FollowupPatientSolution> getSolutions()
        {
            return list;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public FollowupPatientSolution getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the item id, so ids are not stable across removals.
            return position;
        }

        public void remove(FollowupPatientSolution patientSolution)
        {
            list.remove(patientSolution);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ImportedListItemView listItemView;
            if (convertView == null)
            {
                listItemView = new ImportedListItemView(parent.getContext());
            }
            else
            {
                listItemView = (ImportedListItemView)convertView;
            }
            listItemView.setPatientSolution(getItem(position));
            // The listener is set again on every bind because row views are recycled. It captures
            // the position and looks up the item only when the button is clicked.
            listItemView.setDeleteButtonOnClickListener(v -> {
                deleteSolutionPatient(getItem(position));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            return listItemView;
        }
    }
}
