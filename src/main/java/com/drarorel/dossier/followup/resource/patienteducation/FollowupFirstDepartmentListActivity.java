/*
 * Shows the top-level departments fetched from the server and sends a tap either to a second-level
 * department screen or straight to that department's patient-education list. onCreate finds the
 * views, starts LoadFirstDepartmentListTask only when a network is connected (otherwise it shows a
 * toast and the list gets no adapter), then installs the click handlers. The task fills
 * departmentInfoList and names together in the background, and onPostExecute binds an ArrayAdapter
 * over names. As a result, row positions line up with departmentInfoList indices. onDestroy
 * cancels a running load and dismisses the progress dialog.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.drarorel.usercenter.models.DepartmentInfo;

public class FollowupFirstDepartmentListActivity extends BaseActivity{
    /**
     * Passed as the second-level department id when a department has no children, so the education
     * list opens for the first-level department alone.
     */
    private static final int NO_SECOND_LEVEL_DEPARTMENT = 0;
    private ListView departmentList;
    private LoadFirstDepartmentListTask loadFirstDepartmentListTask;
    private LinearLayout goBack;
    private Context mContext;
    /**
     * Kept index-aligned with names: both are appended in the same loop and skip the same entries,
     * so adapter row i is departmentInfoList.get(i).
     */
    private List<DepartmentInfo> departmentInfoList;
    private List<String> names;
    /**
     * Level argument to HttpServese.getDepartmentList that asks for top-level departments.
     */
    private static final int FIRST_DEPARTMENT = 0;

    /**
     * Starts the screen with no extras, since everything it shows is loaded from the server in
     * onCreate.
     */
    public static void goFirstDepartmentListActivity(Context context) {
        Intent intent = new Intent(context, FollowupFirstDepartmentListActivity.class);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_patient_education_disease_list);
        this.mContext = this;

        // initView must come first because initData and initListener use the list and back views
        // it looks up.
        initView();
        initData();
        initListener();
        MedChartDataAnalyzer.trackPageView("患教库页"); // 统计
    }

    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen is destroyed is cancelled here.
        Util.cancelTask(loadFirstDepartmentListTask);
        ProgressDialogWrapper.dismissLoading();
    }

    private void initListener() {
        goBack.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        departmentList.setOnItemClickListener((parent, view, position, id) -> {
                // The tapped row position indexes departmentInfoList directly, which holds only
                // because names mirrors it entry for entry.
                DepartmentInfo departmentInfo = departmentInfoList.get(position);
                if (departmentInfo != null) {
                    // A department with a nonzero leaf count drills into SecondDepartmentActivity,
                    // which is told this class's simple name as the origin. A leaf department
                    // opens the education list directly.
                    if (hasSecondDepartment(departmentInfo)) {
                        SecondDepartmentActivity.go(
                                mContext,
                                departmentInfo.getName(),
                                departmentInfo.getId(),
                                FollowupFirstDepartmentListActivity.class.getSimpleName());
                    } else {
                        FollowupPatientEducationStoreListActivity.go(
                                view.getContext(), departmentInfo.getId(),
                                NO_SECOND_LEVEL_DEPARTMENT, departmentInfo.getName());

                        // Only the direct path to the education list is recorded here.
                        trackEducationList(departmentInfo.getName());
                    }
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        );
    }

    // 统计患教列表
    private void trackEducationList(String speciality) {
        // Any failure while building or sending the event is printed and swallowed, so analytics
        // cannot break the navigation that already happened.
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("block", "随访");
            data.put("page", "患教列表");
            data.put("specility", speciality);
            // Left empty because this path never involves a second-level department.
            data.put("subspecility", "");

            MedChartDataAnalyzerHelper.trackEducation(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        departmentInfoList = new ArrayList<>();
        names = new ArrayList<>();
        // With no connection no task is created, and the list stays without an adapter until the
        // screen is reopened.
        if (NetworkUtils.isNetworkConnected()) {
            loadFirstDepartmentListTask = new LoadFirstDepartmentListTask(mContext);
            loadFirstDepartmentListTask.execute();
        } else {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
        }
    }

    private void initTitleBar() {
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText(R.string.followup_patient_education_store);
    }

    private void initView() {
        initTitleBar();
        departmentList = (ListView) findViewById(R.id.followup_patient_education_disease_list);
    }

    private boolean jsonResultIsNotEmpty(List<DepartmentInfo> departmentInfoList) {
        // A null result and an empty list are both treated as a failed load.
        return null != departmentInfoList && departmentInfoList.size() > 0;
    }

    private boolean hasSecondDepartment(DepartmentInfo departmentInfo) {
        // A department counts as having children whenever its leaf total is not zero; for example,
        // a total of 3 leads to the second-level screen and 0 to the education list.
        return 0 != departmentInfo.getTotalLeaves();
    }

    private class LoadFirstDepartmentListTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;

        public LoadFirstDepartmentListTask(Context context) {
            this.context = context;
        }

        protected Boolean doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, so the network call and parsing stay off the UI
            // thread.
            String jsonData = HttpServese.getDepartmentList(FIRST_DEPARTMENT);
            DepartmentJsonResult departmentJsonResult = DepartmentJsonResult.parse(jsonData);
            // A result that fails to parse becomes null and is reported as failure below.
            List<DepartmentInfo> departmentInfos = departmentJsonResult == null ?
                    null : departmentJsonResult.getData();
            if (jsonResultIsNotEmpty(departmentInfos)) {
                departmentInfoList.clear();
                for (DepartmentInfo departmentInfo : departmentInfos) {
                    // Null entries and entries with an empty name are dropped from both lists; for
                    // example, five returned departments with one empty name give four rows.
                    if (null != departmentInfo && !"".equals(departmentInfo.getName())) {
                        departmentInfoList.add(departmentInfo);
                        names.add(departmentInfo.getName());
                    }
                }
                // Reports success even if every entry was filtered out, in which case the list is
                // simply empty.
                return true;
            }
            return false;
        }

        protected void onPreExecute() {
            // The dialog appears before the background work starts and is dismissed in
            // onPostExecute or in onDestroy.
            ProgressDialogWrapper.showLoading(FollowupFirstDepartmentListActivity.this);
            super.onPreExecute();
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();
            // On failure a toast is shown, but the adapter is still set over whatever names
            // currently holds.
            if (!result) {
                ToastWrapper.showText(R.string.task_failed_tip);
            }
            departmentList.setAdapter(new ArrayAdapter<>(context,
                            R.layout.followup_patient_education_list_item,
                            R.id.followup_patient_education_disease_name, names));
        }
    }
}
