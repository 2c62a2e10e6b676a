/*
 * Lets the user link a follow-up patient, read from the "patient" extra, to a local medical record
 * or to a newly created one. Each onResume and each edit of the search box runs
 * SearchLinkRecordTask. The search uses the typed text or, when the box is blank, the patient's
 * name as full pinyin, and it turns the matches into list items followed by a create item. Tapping
 * a record calls the link endpoint, whose status decides whether to finish, show a message, or ask
 * for confirmation and resend. Tapping the create item asks for a name and calls the new-record
 * endpoint. Either success stores the new name on the patient, returns RESULT_OK carrying the
 * patient, and finishes.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.SearchListAdapter;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.CommonDialogEnum;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.SearchItem;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 关联病历界面
 */
public class LinkRecordActivity extends BaseActivity {

    /**
     * Status values returned by the link endpoint and handled in linkRecordResultHandle; any other
     * value is ignored.
     */
    private static final int LINK_RECORD_RESULT_STATUS_SUCCESS = 0;
    private static final int LINK_RECORD_RESULT_STATUS_COLLABORATION = 1;
    private static final int LINK_RECORD_RESULT_STATUS_LINKING = 2;
    private SearchLinkRecordTask searchLinkRecordTask;
    private SearchListAdapter searchListAdapter;
    
    private ListView searchList;
    private EditText searchEditText;	        //搜索输入框
    /**
     * Shared between the search task, which refills it, and the item click listener, which indexes
     * it by list position. For that reason the adapter is refreshed with this same list each time.
     */
    private ArrayList<SearchItem> listData = new ArrayList<>();
    private Context context;
    private FollowupPatient patient;//随访病人类
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.link_record);
        context = this;
        patient = getPatient();

		searchListAdapter = new SearchListAdapter(context);
		initView();
		initListener();
	}
	
	/**
	 * Starts the screen without asking for a result, so the updated patient set in
	 * setActivityResult does not come back to this caller.
	 */
	public static void go(Context context, FollowupPatient patient, String sourcePage) {
		Intent intent = new Intent();
		intent.setClass(context, LinkRecordActivity.class);
		intent.putExtra("patient", patient);
		intent.putExtra("source_page", sourcePage);
		context.startActivity(intent);
	}
	
	/**
	 * Starts the screen for a result, using the caller's simple class name as "source_page". On a
	 * successful link the caller gets RESULT_OK with the patient.
	 */
	public static void go(Activity activity, FollowupPatient data, int activityRequestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, LinkRecordActivity.class);
		intent.putExtra("patient", data);
		intent.putExtra("source_page", activity.getClass().getSimpleName());
		activity.startActivityForResult(intent, activityRequestCode);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Searching on every resume rebuilds the list after returning from another screen.
        doSearch();
	}

	@Override
    protected void onPause() {
		super.onPause();
		// Stops the search so its result does not arrive while the screen is paused.
		cancelRunningTasks();
    }
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		initTitleBar();

		searchEditText = (EditText) findViewById(R.id.search_editText);//搜索输入框控件
		searchList = (ListView) findViewById(R.id.search_list);
		// A cache color hint of 0 is transparent.
		searchList.setCacheColorHint(0);
		searchList.setAdapter(searchListAdapter);
	}
	
	/**
	 * 初始化title
	 */
	private void initTitleBar() {
		findViewById(R.id.back_title_back).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
		TextView titleText = (TextView) findViewById(R.id.back_title_title);
        titleText.setText("关联病历");
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		//设置输入框监听
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each character typed starts a fresh search, and doSearch cancels the previous
				// one first.
				doSearch();
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
		//设置列表点击监听
		searchList.setOnItemClickListener((parent, view, position, id) -> {
                // The network is checked before anything else, so with no connection neither
                // linking nor record creation is started.
                if (NetworkUtils.noNetworkConnection()) {
                    ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
					SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }

                SearchItem data = listData.get(position);
                int type = data.getType();
                // The no-record item (type 3000) has no case, so tapping it does nothing.
                switch (type) {
                    case 5000:// 点击新建病历item，新建病历并关联
                        showLinkNewCreateRecord();
                        break;
                    case 4000:// 点击搜索的病历，关联病历
                        String medicalRecordUID = data.getMedicalRecord().getUid();
                        // The first attempt is sent without confirmation; a status 2 reply leads
                        // to a resend with confirmation.
                        linkRecordTask(getPatientId(), medicalRecordUID, false);
                        break;
                }
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
		);
		//设置列表滚动监听
		searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard is closed on any scroll-state change, including when scrolling
				// stops.
				Util.closeKeyboard(context, searchEditText);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

    /**
     * 新建病历并绑定
     */
    private void showLinkNewCreateRecord() {
        final EditText editText = new EditText(this);
        editText.setHint(getString(R.string.please_input_patient_name));
        String defaultInputName = getDefaultInputName();
        if (StringUtils.isNotBlank(defaultInputName)) {
            editText.setText(defaultInputName);
        }
        new AlertDialog.Builder(this).setTitle(CommonDialogEnum.NEW_CREATE_RECORD.getTitle()).setView(editText)
            .setPositiveButton(CommonDialogEnum.NEW_CREATE_RECORD.getOKText(), (dialog, which) -> {
                String patientName = editText.getText().toString().trim();
                    // Builder buttons dismiss the dialog, so a blank name shows the toast and the
                    // dialog still closes.
                    if (StringUtils.isBlank(patientName)) {
                        ToastWrapper.showText(getString(R.string.name_can_not_be_empty), Gravity.CENTER);
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                		return;
                    }
                linkNewCreateRecordTask(this.getPatientId(), patientName);
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            )
            .setNegativeButton(CommonDialogEnum.NEW_CREATE_RECORD.getCancelText(),null).show();
    }

    /**
     * 关联指定病历
     */
    private void linkRecordTask(String patientGroupId, String medicalRecordUID, boolean isConfirm) {
        ProgressDialogWrapper.showLoading(this);

        addSubscription(MedChartHttpClient.getServiceInstance()
            .associationOfMedicalRecords(getLinkRecordRequestBody(patientGroupId, medicalRecordUID, isConfirm))
            .subscribeOn(Schedulers.io())
            .lift(new MedChartHttpResponseOperator<>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(resultData -> {
                ProgressDialogWrapper.dismissLoading();
                linkRecordResultHandle(medicalRecordUID, resultData.getErrMsg(), resultData.getStatus());
            }, new MedChartDefaultErrorHandler())
        );
    }
    
    /**
     * 关联病历的请求参数
     */
    private HashMap<String, Object> getLinkRecordRequestBody(String patientGroupId, String medicalRecordUID, boolean isConfirm) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("medicalRecordUID", medicalRecordUID);
        body.put("patientGroupId", patientGroupId);
        // "operation" carries the confirmation flag: false on the first try, true after the user
        // accepts the status-2 dialog.
        body.put("operation", isConfirm);
        return body;
    }

    /**关联病历结果处理*/
    private void linkRecordResultHandle(final String medicalRecordUID, String message, int status) {
        switch (status) {
            case LINK_RECORD_RESULT_STATUS_SUCCESS:
                ToastWrapper.showText(getString(R.string.link_successful), Gravity.CENTER);
                // The linked record is read from the local database only to copy its patient name
                // onto the follow-up patient.
                MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordUID);
                patient.setPatientName(medicalRecord.getPatientName());
                setActivityResult();
                finish();
                break;
            case LINK_RECORD_RESULT_STATUS_COLLABORATION:
                // Status 1 only shows the server's message with an OK button and an empty cancel
                // text; nothing is linked.
                DialogUtil.showCommonDialog(context, XSLApplicationLike.getInstance().getString(R.string.common_title_of_tips), message, "", XSLApplicationLike.getInstance().getString(R.string.common_ok), null);
                break;
            case LINK_RECORD_RESULT_STATUS_LINKING:
                String titleOfTips = XSLApplicationLike.getInstance().getString(R.string.common_title_of_tips);
                String cancelString = XSLApplicationLike.getInstance().getString(R.string.common_cancel);
                String okString = XSLApplicationLike.getInstance().getString(R.string.common_ok);
                DialogUtil.showCommonDialog(context, titleOfTips, message, cancelString, okString, new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        // Resends the same link with confirmation; if the reply is status 2 again,
                        // the dialog appears again.
                        linkRecordTask(getPatientId(), medicalRecordUID, true);
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
                break;
            default:
                break;
        }
    }
    
    /**
     * 新建病历并关联
     */
    private void linkNewCreateRecordTask(String patientGroupId, String medicalRecordPatientName) {
        ProgressDialogWrapper.showLoading(this);

        addSubscription(MedChartHttpClient.getServiceInstance()
            .associationOfNewMedicalRecords(getLinkNewRecordBody(patientGroupId, medicalRecordPatientName))
            .subscribeOn(Schedulers.io())
            .lift(new MedChartHttpResponseWithoutDataOperator())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(resultData -> {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.showText(getString(R.string.link_successful), Gravity.CENTER);
                // The name typed in the dialog becomes the patient's name, because no record
                // object comes back from this endpoint.
                patient.setPatientName(medicalRecordPatientName);
                setActivityResult();
                finish();
            }, new MedChartDefaultErrorHandler())
        );
    }

    /**
     * 新建病历并关联的请求参数
     */
    private HashMap<String, String> getLinkNewRecordBody(String patientGroupId, String medicalRecordUID) {
        HashMap<String, String> body = new HashMap<>();
        body.put("patientGroupId", patientGroupId);
        // The second parameter holds the typed patient name, despite its name, and is sent under
        // "medicalRecordPatientName".
        body.put("medicalRecordPatientName", medicalRecordUID);

        return body;
    }

    /** 搜索任务 */
    private void doSearch() {
        // The previous task goes through Util.cancelTask before the field is replaced by a new
        // one.
        cancelRunningTasks();
        searchLinkRecordTask = new SearchLinkRecordTask();
        searchLinkRecordTask.execute();
    }

    private String getPatientId() {
        return patient.getId();
    }

    private String getPatientName() {
        return patient.getPatientName();
    }

    /**
     * Returns the same value as getPatientName and is used to pre-fill the new-record dialog.
     */
    private String getDefaultInputName() {
        return patient.getPatientName();
    }
    
    private String getEditText() {
        return searchEditText.getText().toString().trim();
    }

    /**  获取从上个界面传入的病人类  */
    private FollowupPatient getPatient() {
        Intent intent = getIntent();
        return intent.getParcelableExtra("patient");
    }

    private void cancelRunningTasks() {
        Util.cancelTask(searchLinkRecordTask);
    }
    
    /**
     * 搜索列表项填充数据类
     */
    public class SearchLinkRecordTask extends AsyncTask<Object, Void, ArrayList<MedicalRecord>> {
    	
    	/**
    	 * Set in the background and read in onPostExecute, so the adapter gets the same term that
    	 * produced the results.
    	 */
    	String searchName;
    	
         // 执行启动
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        // 执行中
        @Override
        public synchronized ArrayList<MedicalRecord> doInBackground(Object... params) {
            searchName = getSearchName();
            return getPatientNameRecords(searchName);
        }
        // 执行完成
        @Override
        protected void onPostExecute(ArrayList<MedicalRecord> result) {
            listData.clear();
            listData.addAll(getPatientNameItems(result));
            // The adapter is switched to item type 1 before each refresh.
            searchListAdapter.setListViewItemType(1);
            searchListAdapter.refresh(listData,searchName);
        }
    }

    /**
     * Typed text wins, for example "  li " gives "li" because getEditText trims it. With an empty
     * box, the patient's name is converted to full pinyin, and the raw name is used when the
     * pinyin is blank.
     */
    private String getSearchName() {
        if (StringUtils.isNotBlank(getEditText())){
            return getEditText();
        }
        String patientName = getPatientName();
        if (StringUtils.isBlank(patientName)) {
            return StringUtils.EMPTY_STRING;
        }

        String quanPin = PinYinUtil.getQuanPin(patientName);
        if(StringUtils.isNotBlank(quanPin)){
            return quanPin;
        } else {
            return patientName;
        }
    }

    /**
     * 根据病人姓名查找相关病例
     * @param patientName 病人姓名
     * @return 病例列表
     */
    private ArrayList<MedicalRecord> getPatientNameRecords(String patientName) {
        // A blank term skips the database, so the list falls back to the default items.
        if (StringUtils.isBlank(patientName)) {
            return new ArrayList<>();
        }
        MedicalRecordDao medicalRecordDao = MedicalRecordDao.getInstance();
        return medicalRecordDao.searchByPatientName(patientName, UserSystemUtil.getCurrentUserId());
    }

    /**
     * 病例列表的项
     * @param medicalRecords//病例列表
     * @return //显示在列表上的每一项
     */
    private ArrayList<SearchItem> getPatientNameItems(ArrayList<MedicalRecord> medicalRecords) {
        // No matches gives two items, no-record then create. Two matches give three items: two
        // records of type 4000, with create at position 2.
        return medicalRecords.isEmpty() ? getDefaultItems() : getSearchResultItems(medicalRecords);
    }

    private ArrayList<SearchItem> getDefaultItems() {
        ArrayList<SearchItem> items = new ArrayList<>();
        items.add(getNoRecordItem());
        items.add(getCreateRecordItem());

        return items;
    }

    private ArrayList<SearchItem> getSearchResultItems(ArrayList<MedicalRecord> medicalRecords) {
        ArrayList<SearchItem> result = new ArrayList<>();
        result.addAll(getMedicalRecordItems(medicalRecords));
        result.add(getCreateRecordItem());
        return result;
    }

    private SearchItem getNoRecordItem() {
        SearchItem noRecordItem = new SearchItem();
        noRecordItem.setType(3000);
        return noRecordItem;
    }

    private SearchItem getCreateRecordItem() {
        SearchItem addRecordItem = new SearchItem();
        addRecordItem.setType(5000);
        return addRecordItem;
    }

    private ArrayList<SearchItem> getMedicalRecordItems(ArrayList<MedicalRecord> list) {
        ArrayList<SearchItem> medicalrecords = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            SearchItem data1 = new SearchItem();
            data1.setType(4000);

            MedicalRecord medicalRecord = list.get(j);
            // Each record's type is overwritten with the common_update string before it is wrapped
            // in a list item.
            medicalRecord.setType(context.getString(R.string.common_update));
            data1.setMedicalRecord(medicalRecord);
            medicalrecords.add(data1);
        }
        return medicalrecords;
    }

    private void setActivityResult() {
        // Carries the updated patient under "patient"; only callers that started this screen for a
        // result receive it.
        Intent intent = new Intent(LinkRecordActivity.this, FollowupPatientSetActivity.class);
        intent.putExtra("patient",patient);
        setResult(Activity.RESULT_OK, intent);
    }
}
