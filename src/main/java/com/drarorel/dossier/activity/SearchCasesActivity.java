/*
 * Searches the current user's medical records as the user types and shows them in a list with two
 * sections. Each edit schedules a two-second timer task; the first one to fire calls doSearch,
 * which cancels the timer and any running tasks and starts a patient-name AsyncTask. When that
 * task finishes, it clears and refills listData, rebuilds the adapter and starts an other-content
 * AsyncTask, which appends its own section. The timer, the two task fields and listData are shared
 * between the UI callbacks and these tasks, and all of them touch this state on the main thread.
 * Each section is a group header row, then its record rows or a no-record row, then a
 * create-record row.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.SearchListAdapter;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.activity.main.CaseViewActivity;
import com.drarorel.dossier.medicalrecord.activity.main.NewCaseActivity;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.SearchItem;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 病历查询input
 */
public class SearchCasesActivity extends Activity
{
    private static final String TAG = SearchCasesActivity.class.getSimpleName();

    private EditText search_editText;

    private Button search_right_bn;

    private Context context;

    private ListView select_list;
    private RelativeLayout rl_alter;

    private TextView select_tv;
    private MedicalRecordDao medicalRecordDao;
    private ImageView newcases_back_img;
    
    /**
     * Shared by both search steps, but only the patient-name task opens and closes it, so it is
     * gone before the other-content results arrive.
     */
    private ProgressDialog mDialog ;
    /**
     * Set to null by doSearch and recreated by the next edit or when the other-content search
     * finishes. A search that an edit queues while a chain runs cancels that chain.
     */
    private Timer timer = new Timer();
    
    /**
     * Rows the adapter shows. Each patient-name result rebuilds the list from the start and the
     * other-content result that follows extends it, so after a search position 0 is always the
     * patient-name header.
     */
    private ArrayList<SearchItem> listData = new ArrayList<SearchItem>();
    
    /**
     * Each task field holds the most recently started task of its kind so that cancelRunningTasks
     * can stop it; each new search overwrites them.
     */
    private SearchByPatientNameTask searchByPatientNameTask;
    
    private SearchByOtherContentTask searchByOtherContentTask;
    
    private SearchListAdapter searchListAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select);
        this.context = this;

        init();
    }

    /**
     * 主要用于统一监听器的初始化
     */
    public void init()
    {
        search_editText = (EditText) this.findViewById(R.id.search_editText);
        search_right_bn = (Button) this.findViewById(R.id.search_right_bn);
        select_tv = (TextView) this.findViewById(R.id.select_tv);
        rl_alter = (RelativeLayout) this.findViewById(R.id.rl_alter);
        // Tapping the search label hides the keyboard and searches at once, skipping the
        // two-second wait.
        select_tv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Util.closeKeyboard(context, select_tv);
                doSearch();
            }
        });

        search_editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            	
            	// Every edit schedules another task. The first one to run calls doSearch, which
            	// cancels this timer and drops the rest. An edit made while a search chain runs
            	// gets a new timer, so the newer text is searched too.
            	if(timer == null) {
            		timer = new Timer();
            	}
            	if(timer != null) {
            		timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							// The search reads and fills the views, so it runs on the main thread.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									doSearch();
								}
							});
						}
					}, 2000);
            	}
            	
            }
        });
        // Clearing the text fires afterTextChanged, so two seconds later a blank search shows the
        // no-record version of both sections.
        search_right_bn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                search_editText.setText("");
            }
        });
        newcases_back_img = (ImageView) findViewById(R.id.newcases_back_img);
        newcases_back_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                finish();
            }
        });
        medicalRecordDao = new MedicalRecordDao(context);
        select_list = (ListView) findViewById(R.id.select_list);
        select_list.setCacheColorHint(0);
        select_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the patient-name header and is skipped. All clicks are ignored
                // while Util.isIsLeft() returns true.
                if (!Util.isIsLeft() && position > 0)
                {
                    SearchItem searchItem = listData.get(position);
                    
                    // Only record rows (4000) and create rows (5000) react; header and no-record
                    // rows (1000, 2000, 3000) match no case and do nothing.
                    switch (searchItem.getType())
                    {
                        // medical record item
                        case 4000:
                        	// A record whose uid is "0" is listed but not opened.
                        	if(!searchItem.getMedicalRecord().getUid().equals("0"))
                        	{
	                            Intent intent = new Intent();
	                            intent.setClass(context, CaseViewActivity.class);
	                            intent.putExtra("uid", searchItem.getMedicalRecord().getUid());
	                            startActivity(intent);
                        	}
                            break;
                        // create record item
                        case 5000:
                        	// When the record limit is reached, a login dialog is shown instead of
                        	// the new-case screen. Otherwise this activity finishes after starting
                        	// NewCaseActivity, so pressing back does not return to the search.
                        	if(Util.hasReachedLimit(context, medicalRecordDao))
                    		{
                        		DialogUtil.showLoginDialog(context, LoginAccessDialog.REACHED_LIMIT);
                    		} else{
		                        if (!Util.IsLeft)
		                        {
		                            Intent intent = new Intent();
		                            intent.setClass(context, NewCaseActivity.class);
		                            intent.putExtra("uid", "");
		                            intent.putExtra("newm", "新建病历");
		                            startActivity(intent);
		                            finish();
		                        }
                    		}
                            break;
                    }

                }

            }
        });
        select_list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState)
            {
                // Any change of scroll state hides the keyboard so it does not cover the results.
                Util.closeKeyboard(context, select_tv);

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

    }
    
    /**
     * 获取病历Item
     */
    private ArrayList<SearchItem> getPatientNameItems(ArrayList<MedicalRecord> medicalRecords)
    {
    	// An empty result gives the default section; for example, no patient-name matches yields a
    	// 1000 header with count 0, a 3000 no-record row and a 5000 create row.
    	return medicalRecords.isEmpty() ? getDefaultItems(1000) : getSearchResultItems(1000, medicalRecords);
    }
    
    private ArrayList<SearchItem> getOtherContentItems(ArrayList<MedicalRecord> medicalRecords)
    {
    	return medicalRecords.isEmpty() ? getDefaultItems(2000) : getSearchResultItems(2000, medicalRecords);
    }
    
    /**
     * Always builds exactly three rows, with a header count of 0 because nothing matched.
     */
    private ArrayList<SearchItem> getDefaultItems(int searchItemType)
    {
    	ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();
    	int groupSize = 0;
    	searchItems.add(getGroupItem(searchItemType, groupSize));
    	searchItems.add(getNoRecordItem());
    	searchItems.add(getCreateRecordItem());
    	
    	return searchItems;	
    }
    
    /**
     * For n records, builds n + 2 rows: the header carrying n, one 4000 row per record in DAO
     * order, and a closing create row. For example, 2 matches give 4 rows.
     */
    private ArrayList<SearchItem> getSearchResultItems(int searchItemType, ArrayList<MedicalRecord> medicalRecords)
    {
    	ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();
    	int groupSize = medicalRecords.size();
    	searchItems.add(getGroupItem(searchItemType, groupSize));
    	searchItems.addAll(getMedicalRecordItems(medicalRecords));
    	searchItems.add(getCreateRecordItem());
    	
    	return searchItems;	
    }
    
    /**
     * Sets the type of each passed MedicalRecord in place to the update label string before
     * wrapping it, so the objects in the caller's list are changed.
     */
    private ArrayList<SearchItem> getMedicalRecordItems(ArrayList<MedicalRecord> medicalRecords)
    {
		ArrayList<SearchItem> recordItems = new ArrayList<SearchItem>();
		for (int i = 0; i < medicalRecords.size(); i++)
        {
            SearchItem searchItem = new SearchItem();
            searchItem.setType(4000);
            MedicalRecord medicalRecordTemp = medicalRecords.get(i);
            medicalRecordTemp.setType(context.getString(R.string.search_record_type_update));
            searchItem.setMedicalRecord(medicalRecordTemp);
            recordItems.add(searchItem);
        }
    	
    	return recordItems;
    }
    
    private SearchItem getNoRecordItem()
    {	
        SearchItem noRecordItem = new SearchItem();
        noRecordItem.setType(3000);
        return noRecordItem;
    }
    
    /**
     * The header text is read from the edit box when the rows are built, not taken from the text
     * the task searched, so it can differ if the user typed in the meantime.
     */
    private SearchItem getGroupItem(int searchItemType, int groupCount)
    {	
    	SearchItem searchGroupItem = new SearchItem();
    	searchGroupItem.setType(searchItemType);
		searchGroupItem.setSearchText(getSearchText());
		searchGroupItem.setCount(groupCount);
		
		return searchGroupItem;
    }
    
    private SearchItem getCreateRecordItem()
    {
    	SearchItem createRecordItem = new SearchItem();
        createRecordItem.setType(5000);
        
        return createRecordItem;
    }
    
    /**
     * Creates a fresh adapter on every call and gives it all of listData plus the current text, so
     * after the other-content result the list shows both sections.
     */
    private void setListAdapter()
    {
    	searchListAdapter = new SearchListAdapter(context);
    	searchListAdapter.refresh(listData, getSearchText());
        select_list.setAdapter(searchListAdapter);
        searchListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Only ever hides the tips layout, never shows it. listData is non-empty after every finished
     * patient-name result, so the first completed search hides it.
     */
    private void hideTipsView()
    {
    	if(!listData.isEmpty())
    	{
    		rl_alter.setVisibility(View.GONE);
    	}
    }
    
    private void clearSearchResult()
    {
    	listData.clear();
    }
    
    /**
     * Cancelling discards every queued TimerTask. Setting the field to null is what tells
     * afterTextChanged and the other-content task to create a new timer.
     */
    private void releaseTimer()
    {
    	if(timer != null)
    	{
    		timer.cancel();
    		timer = null;
    	}
    }
    
    /**
     * Blank text returns an empty list without querying the DAO, and the row builders turn that
     * into the default section.
     */
    private ArrayList<MedicalRecord> getPatientNameRecords(String searchChars)
    {
		return StringUtils.isBlank(searchChars) ? new ArrayList<MedicalRecord>() : medicalRecordDao
                .searchByPatientName(searchChars, Util.getCurrentUserId(context));
    }
    
    private ArrayList<MedicalRecord> getOtherRecords(String searchChars)
    {
    	return StringUtils.isBlank(searchChars) ? new ArrayList<MedicalRecord>() : medicalRecordDao
                .searchByOtherContent(searchChars, Util.getCurrentUserId(context));
    }
    
    /**
     * The order matters. The timer is cancelled first so no queued search fires again. Running
     * tasks are then stopped so a stale patient-name result cannot clear the list or start its own
     * other-content search. Only then does a new chain start with the trimmed text.
     */
    private void doSearch()
    {
    	releaseTimer();
		cancelRunningTasks();
    	searchByPatientName(getSearchText());
    }
    
    /**
     * Only tasks whose status is RUNNING are cancelled. cancel(true) may interrupt doInBackground,
     * and AsyncTask then calls onCancelled instead of onPostExecute, so a cancelled patient-name
     * task never starts its other-content follow-up.
     */
    private void cancelRunningTasks()
    {
    	if(searchByPatientNameTask != null 
    			&& searchByPatientNameTask.getStatus() == AsyncTask.Status.RUNNING)
    	{
    		searchByPatientNameTask.cancel(true);
    	}
    	
    	if(searchByOtherContentTask != null
    			&& searchByOtherContentTask.getStatus() == AsyncTask.Status.RUNNING)
    	{
    		searchByOtherContentTask.cancel(true);
    	}
    }
    
    /**
     * Every query, header and adapter refresh reads the trimmed text through this method.
     */
    private String getSearchText()
    {
    	return search_editText.getText().toString().trim();
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// On returning to this screen, for example from a viewed case, a non-blank search is run
		// again so the list is rebuilt from the DAO.
		if(StringUtils.isNotBlank(getSearchText()))
		{
			doSearch();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stopping cancels running tasks but leaves the timer in place; onDestroy releases it.
		cancelRunningTasks();
	}
	
    private void searchByPatientName(String searchText)
    {
    	searchByPatientNameTask = new SearchByPatientNameTask(searchText);
    	searchByPatientNameTask.execute();
    }
    
    private void searchByOtherContent(String searchText)
    {
    	searchByOtherContentTask = new SearchByOtherContentTask(searchText);
    	searchByOtherContentTask.execute();
    }
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		releaseTimer();
	}
	
	/**
	 * A new dialog is shown only when none is showing, so repeated calls do not stack dialogs. It
	 * is opened as non-cancelable and then set cancelable, so the back key can dismiss it. Any
	 * exception raised while showing it is printed and ignored.
	 */
	private void showProgressDialog() {
		try {
		    String progressLoadingText = context.getResources().getString(R.string.tipinfo_progress_segment_loading_title);
			String progressLoadingMsg = context.getResources().getString(R.string.tipinfo_progress_segment_loading_msg);
			if(mDialog != null) {
				if(!mDialog.isShowing()) {
					mDialog = ProgressDialog.show(context, progressLoadingText, progressLoadingMsg, true, false);
				}
			} else {
				mDialog = ProgressDialog.show(context, progressLoadingText, progressLoadingMsg, true, false);
			}
			
			mDialog.setCancelable(true);
		} catch (Exception e) {
			System.out.println(e);
		}
	}
    
	/**
	 * Dismisses the dialog only if it is showing; the field keeps the old instance for the next
	 * check in showProgressDialog.
	 */
	private void closeProgressDialog() {
		try {
			if(mDialog != null) {
				if(mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
				
		} catch (Exception e) {
			System.out.println(e);
		}
	}
	
	public class SearchByPatientNameTask extends
	        AsyncTask<Object, Void, ArrayList<MedicalRecord>>
	{
		/**
		 * The text is fixed when the task is built, so both this query and the other-content
		 * search that follows use the text doSearch read, not later edits.
		 */
		private String searchText;
		
		public SearchByPatientNameTask(String searchStr)
		{
			searchText = searchStr;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			showProgressDialog();
		}
		
		@Override
		public synchronized ArrayList<MedicalRecord> doInBackground(Object... views)
		{
			ArrayList<MedicalRecord> medicalRecords = getPatientNameRecords(searchText);

			return medicalRecords;
		}

		@Override
		protected void onPostExecute(ArrayList<MedicalRecord> medicalRecords)
		{		
			// The list is cleared here and not in the other-content task, which is what lets that
			// task append its section after this one.
			clearSearchResult();
			listData.addAll(getPatientNameItems(medicalRecords));
			hideTipsView();
			setListAdapter();
			// The follow-up task is started before the dialog closes, so the dialog covers only
			// this first query.
			searchByOtherContent(searchText);
			closeProgressDialog();
		}
	}
	
	public class SearchByOtherContentTask extends
	        AsyncTask<Object, Void, ArrayList<MedicalRecord>>
	{
		private String searchText;
		
		public SearchByOtherContentTask(String searchStr)
		{
			searchText = searchStr;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		public synchronized ArrayList<MedicalRecord> doInBackground(Object... views)
		{
			// Blank text skips the DAO and yields the default 2000 section.
			ArrayList<MedicalRecord> medicalRecords = getOtherRecords(searchText);
			
			return medicalRecords;
		}

		@Override
		protected void onPostExecute(ArrayList<MedicalRecord> medicalRecords)
		{
			
			// Appends a section with a 2000 header without clearing the list. For example, 1 name
			// match and no other matches give 3 + 3 = 6 rows.
			listData.addAll(getOtherContentItems(medicalRecords));
			setListAdapter();
			// Recreating the timer lets typing schedule searches again; one that an edit made
			// during the chain is kept with its queued search.
			if(timer == null)
			{
				timer = new Timer();
			}
		}
	}
}
