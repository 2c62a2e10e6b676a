/*
 * Shows follow-up patients that have no linked medical record, loaded once from FollowupDao in
 * onCreate into followupPatients and handed to the adapter. Tapping a row opens LinkRecordActivity
 * for a result, and when it comes back with RESULT_OK the returned patient is matched by id and
 * dropped from the list. A long press checks the network, asks for confirmation and runs
 * FollowupDeletePatientTask, dropping the row when that task reports finished. Both paths edit the
 * shared followupPatients list and then call refreshData, so initData must have run before either
 * listener fires.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.List;

/**
 * 无电子病历的患者列表
 */
public class FollowupNoRecordPatientActivity extends BaseActivity 
{


	private Context mContext;

	private TopBarView topBarView;

	/**
	 * Request code for LinkRecordActivity; onActivityResult acts on no other code.
	 */
	private static final int FOLLOWUP_LINK_RECORD_REQUEST_CODE = 100;

	/**
	 * Created at field init so initView can attach it to the RecyclerView before initData gives it
	 * rows.
	 */
	FollowupNoRecordPatientAdapter adapter = new FollowupNoRecordPatientAdapter();

	/**
	 * Working list edited in place by the link-result and delete paths, each followed by
	 * refreshData so the adapter shows the new contents.
	 */
	List<FollowupPatient> followupPatients; 

	/**
	 * @param sourcePage 启动来源标签
	 */
	public static void goNoRecordPatientActivity(Context context, String sourcePage) 
	{
		// Stores the caller's tag under the "source_page" extra and starts the screen without
		// asking for a result.
		Intent intent = new Intent(context, FollowupNoRecordPatientActivity.class);
        intent.putExtra("source_page", sourcePage);
		context.startActivity(intent);
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_record_patient);
		// Set before initView, which needs it for the layout manager.
		mContext = this;
		// Order matters: initView assigns topBarView, which initListener dereferences, and
		// initData fills followupPatients, which the listeners edit.
		initView();
		initData();
		initListener();
		
	}

	private void initView() 
	{
		initTopBar();
		RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.no_record_patient_recycle_view);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(llm);  // 设置 recyclerview 布局方式为线性布局
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
	}


	private void initTopBar() 
	{
		topBarView = (TopBarView) this.findViewById(R.id.no_record_patient_top_bar);
		topBarView.setTitle(this.getString(R.string.followup_no_record_patient));
	}

	private void initData() 
	{
		
		// Loaded synchronously and never reloaded here, so later changes come only from the
		// removals below.
		followupPatients = FollowupDao.getInstance().loadNoRecordPatients();
		adapter.refreshData(followupPatients);
	}


	private void initListener() 
	{
		topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
		{

			@Override
			public void leftClick() 
			{
				finish();
			}

			// The top bar's right button has no action on this screen.
			@Override
			public void rightClick() 
			{
			}
		});

		adapter.setOnItemClickListener(patient -> {
            // Opens the linking screen under FOLLOWUP_LINK_RECORD_REQUEST_CODE, then logs a page
            // view with this screen's label.
            LinkRecordActivity.go(FollowupNoRecordPatientActivity.this, patient, FOLLOWUP_LINK_RECORD_REQUEST_CODE);
            MedChartDataAnalyzerHelper.trackLinkRecordPageView("未关联病历的患者页");
        });

        adapter.setOnItemLongClickListener((position, patient) -> {
            // Without a connection the user sees only a toast and no confirmation dialog.
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
                return;
            }
            DialogUtil.showCommonDialog(mContext, getString(R.string.common_title_of_tips),
                    getString(R.string.ensure_delete_patient), getString(R.string.common_cancel),
                    getString(R.string.common_ensure), new CommonDialogCallback() {

                        @Override
                        public void onOKButtonClick() {
                            // The delete task is keyed by the patient's id.
                            FollowupDeletePatientTask task = new FollowupDeletePatientTask(FollowupNoRecordPatientActivity.this, patient.getId());
                            task.execute();
                            // The row is removed only once the delete request reports finished,
                            // by removing the long-pressed patient itself rather than its position.
                            task.setRequestFinishListener(() -> {
                                followupPatients.remove(patient);
                                adapter.refreshData(followupPatients);
                            });
                        }

                        @Override
                        public void onCancelButtonClick() {
                        }

                    });
        });

	}
	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) 
{
	super.onActivityResult(requestCode, resultCode, data);

	// Cancelled results leave the list untouched.
	if (RESULT_OK != resultCode) 
	{
		return;
	}
	switch (requestCode) 
	{
		case FOLLOWUP_LINK_RECORD_REQUEST_CODE:
			// The returned patient is a separate instance read from the Parcelable extra
			// "patient", so it is matched by id instead of by object.
			FollowupPatient patient = data.getParcelableExtra("patient");
            // The helper returns an int, so remove(int) is chosen and the entry is removed by
            // index.
            followupPatients.remove(getPatientIndexOfList(patient));
            adapter.refreshData(followupPatients);
			break;
			
		default:
			break;
	}
}

/**
 * Linear scan comparing ids with equals, stopping at the first match; for ids [a, b, c] and a
 * returned patient with id b it returns 1.
 */
private int getPatientIndexOfList(FollowupPatient patient) {
	int patientIndex = 0;
	for (int i = 0; i < followupPatients.size(); i++) {
		if (patient.getId().equals(followupPatients.get(i).getId())) {
			patientIndex = i;
			break;
		}
	}
	return patientIndex;
}
}
