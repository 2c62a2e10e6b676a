/*
 * Lists the sub-departments of one department and opens the education resource list for the row
 * the user taps. initView must run before initData, because initData titles the top bar and starts
 * LoadSecondDepartmentListTask with the department id from the intent. The task fetches and parses
 * the list in the background, filling secondLevelDepartments and names side by side so one
 * position indexes both, then shows the names through an ArrayAdapter. A tap passes the parent id
 * and the tapped entry's id and name to FollowupPatientEducationStoreListActivity and records an
 * analytics event.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.drarorel.usercenter.models.DepartmentInfo;

/**
 * 二级科室选择页面实现类
 * 
 */
public class SecondDepartmentActivity extends BaseActivity
{
	public static final String DEPARTMENT_NAME = "department_name";
	public static final String DEPARTMENT_ID = "department_id";
	//自定义tittle控件
	private TopBarView topBarView;
	//科室列表
	private ListView secondDepartmentListView;
	//二级科室列表
	private List<DepartmentInfo> secondLevelDepartments;
	//上级科室名
	private String departmentName;
	/**
	 * Parent department id from the intent, -1 when missing; sent to the server and passed on as
	 * parentId.
	 */
	private int departmentId;
	//加载科室的异步任务类
	private LoadSecondDepartmentListTask secondDepartmentListTask;
	//科室名称
	private List<String> names;

	private Context mContext;
	public static void go(Context context, String departmentName, int departmentId, String source_page)
	{
		Intent intent = new Intent(context, SecondDepartmentActivity.class);
		intent.putExtra(DEPARTMENT_NAME,departmentName);
		intent.putExtra(DEPARTMENT_ID,departmentId);
		intent.putExtra("source_page",source_page);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_department);

		// Set before initView because initTopBarView hands mContext to the top bar.
		mContext = this;
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// A load still running when the screen is destroyed is cancelled here.
		Util.cancelTask(secondDepartmentListTask);
		ProgressDialogWrapper.dismissLoading();
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		initTopBarView();
		this.secondDepartmentListView = (ListView) findViewById(R.id.second_department_list_view);
	}

	private void initTopBarView() {

		this.topBarView = (TopBarView) findViewById(R.id.second_department_topBarView);
		topBarView.setLeftIConInvisible(true, mContext);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		departmentName = intent.getStringExtra(DEPARTMENT_NAME);
		// A missing id becomes -1 and is still used for the request.
		departmentId = intent.getIntExtra(DEPARTMENT_ID,-1);

		topBarView.setTitle(departmentName);

		//初始化need变量
		secondLevelDepartments = new ArrayList<>();
		names = new ArrayList<String>();

		// Without a network only a toast is shown and no adapter is ever set on the list.
		if (NetworkUtils.isNetworkConnected()) {
			secondDepartmentListTask = new LoadSecondDepartmentListTask(mContext,departmentId);
			secondDepartmentListTask.execute();
		} else {
			ToastWrapper.showText(R.string.tipinfo_network_notfound);
		}

	}


	/**
	 * 初始化控件事件监听
	 */
	private void initListener()
	{
		//自定义topbar点击事件监听
		this.topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

			@Override
			public void rightClick() {}

			@Override
			public void leftClick() {
				SecondDepartmentActivity.this.finish();
			}
		});

		//item 点击事件监听
		this.secondDepartmentListView.setOnItemClickListener((parent, view, position, id) -> {
			// The position indexes secondLevelDepartments directly; it matches the shown name
			// because each kept entry is appended to both lists together.
			DepartmentInfo info = secondLevelDepartments.get(position);
			if(info == null){
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
				return;
			}

			//调用FollowupPatientEducationStoreListActivity显示该二级科室下患教知识列表
			FollowupPatientEducationStoreListActivity.go(view.getContext(),departmentId,info.getId(),info.getName());
			trackEducationList(info.getName());
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);

		});
	}

	private void trackEducationList(String name) {
		try {
			Map<String,Object> args = new HashMap<>();
			args.put("block","随访");
			args.put("page","患教列表");
			// Sends the parent department name from the intent with the tapped sub-department
			// name.
			args.put("specility",departmentName);
			args.put("subspecility",name);
			MedChartDataAnalyzerHelper.trackEducation(args);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 加载二级科室
	 */
	private class LoadSecondDepartmentListTask extends AsyncTask<Void, Void, Boolean>
	{
		private Context context;
		private int departmentId;

		public LoadSecondDepartmentListTask(Context context,int departmentId) {
			this.context = context;
			this.departmentId = departmentId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Fetch and parse both run off the main thread; a null parse result is treated like an
			// empty list.
			String jsonInfo = HttpServese.getDepartmentList(departmentId);
			DepartmentJsonResult jsonResult = DepartmentJsonResult.parse(jsonInfo);

			List<DepartmentInfo> departments = null;
			if (jsonResult != null){
				departments = jsonResult.getData();
			}

			if (jsonResultIsNotEmpty(departments)) {
				// Entries are refilled in response order.
				secondLevelDepartments.clear();

				for (DepartmentInfo info: departments){
					// Null entries and entries with an empty name get no row in either list.
					if (info == null || "".equals(info.getName())){
						continue;
					}
					secondLevelDepartments.add(info);
					names.add(info.getName());
				}
				// Returns true even when every entry was filtered out, so no failure toast is
				// shown then.
				return true;
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// The loading dialog is shown before work starts; onDestroy also dismisses it if the
			// screen closes mid-load.
			ProgressDialogWrapper.showLoading(SecondDepartmentActivity.this);
			super.onPreExecute();
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			ProgressDialogWrapper.dismissLoading();
			// The adapter is set whether or not loading worked, so a failure shows the names list
			// as it stands along with the toast.
			if (!result) {
				ToastWrapper.showText(R.string.followup_get_education_failure);
			}

			//给listview设置适配器
			ArrayAdapter adapter = new ArrayAdapter(context,R.layout.followup_patient_education_list_item,R.id.followup_patient_education_disease_name,names);
			secondDepartmentListView.setAdapter(adapter);

		}
	}

	private boolean jsonResultIsNotEmpty(List<DepartmentInfo> departments) {
		return departments != null && departments.size() > 0;
	}
	
	/**
	 * Builds the list from the local database instead: for each sub-department name under parentId
	 * it looks up that name's id, counts that id's own sub-departments as totalLeaves, and parses
	 * the id with Integer.parseInt, which throws NumberFormatException for a non-numeric id.
	 */
	private List<DepartmentInfo> getLocalSecondLevelDepartment(int parentId){
		Object [] name = MediacalspecialityDao.getInstance(
				XSLApplicationLike.getInstance()).getSubDepartmentByParentId(
				String.valueOf(parentId));
		List<DepartmentInfo> departments = new ArrayList<DepartmentInfo>();
		for (int i = 0; i< name.length; i++) {
			DepartmentInfo info = new DepartmentInfo();
			String secondId = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getDepartmentIdByName((String) name[i]);
			Object [] sencondName = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getSubDepartmentByParentId(secondId);
			info.setId(Integer.parseInt(secondId));
			info.setName((String) name[i]);
			info.setTotalLeaves(sencondName.length);
			departments.add(info);
		}
		return departments;
	}

}
