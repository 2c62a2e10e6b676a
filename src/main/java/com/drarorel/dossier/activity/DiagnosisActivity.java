/*
 * Edits the diagnoses attached to one medical record, whose uid arrives as the "uid" intent extra.
 * On creation the record's diagnosis rows are loaded into diagnosesList, all marked checked, and
 * shown in the main list. Typed or spoken text is posted to homeHandler, which fills
 * userDefinedDiagnosesList with matches from the user's tag history and the diagnosis dictionary.
 * Picking a suggestion, or confirming typed text, inserts a row at once through
 * insertMedicalRecord_Diagnose, while in-place edits are only collected in changedDiagnosisList.
 * Leaving through the top bar or the back key runs doSave, which, once isEdit is set, writes those
 * edits, updates user tag counts and refreshes the record's diagnosis tag before finishing.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.adapter.SelectDiagnosisListAdapter;
import com.drarorel.dossier.adapter.SelectDigListAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.DiagnoseDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_DagnoseDao;
import com.drarorel.dossier.dao.User_TagDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.Diagnose;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.model.User_Tag;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.statistics.DataAnalysisManager;

import java.util.ArrayList;

/**
 * 诊断的选择界面
 */
public class DiagnosisActivity extends BaseActivity
{
	/**
	 * Log tag used by addToUserDefinedDiagnoses when an insert throws.
	 */
	private final String TAG = "DiagnosisActivity";
	/**
	 * Created inside the try block in setListener; if construction throws, the voice button never
	 * gets its click listener.
	 */
	private USCRecognizerDialog recognizer;
	private ImageView voiceInput;// 语音输入
	private SelectDiagnosisListAdapter diagnosesListAdapter;
	private TopBarView topBar;
	private LinearLayout backLayout;// 返回键
	private TextView addButton;// 添加按钮
	/**
	 * Key for every row lookup, insert and tag update here, and the key passed to
	 * Util.PutDagnoseCache.
	 */
	private String uid;
	private ListView userDefinedDiagnosesListView;// 自定义诊断列表
	/**
	 * Set by deletions, additions, suggestion picks and in-place edits; doSave writes anything
	 * only when it is true.
	 */
	private boolean isEdit = false;
	/**
	 * Suggestion entries, rebuilt on each search; handleGoBack sets this field to null just before
	 * the screen finishes.
	 */
	private ArrayList<Diagnose> userDefinedDiagnosesList = new ArrayList<Diagnose>();
	private SelectDigListAdapter selectDigListAdapter;
	private Context context;
	private ListView diagnosesListView;
	private RelativeLayout deleteHistoryImg;// 清除历史
	private RelativeLayout emptyHintImg;// 空数据提醒
	private DiagnoseDao diagnoseDao;
	private User_TagDao userTagDao;
	private MedicalRecord_DagnoseDao medicalRecordDiagnoseDao;
	private EditText searchEditText;
	/**
	 * Diagnoses on the record; each entry's id is its row uid, so deletes and updates by id hit
	 * that row.
	 */
	private ArrayList<Diagnose> diagnosesList = new ArrayList<Diagnose>();
	private ArrayList<User_Tag> userTags = new ArrayList<User_Tag>();
	private TextView addHint;
	private ArrayList<MedicalRecord_Diagnose> medicalRecordDiagnosesList;
	/**
	 * Each edit callback appends, so one Diagnose can appear several times; handleGoBack then
	 * simply repeats its update.
	 */
	private ArrayList<Diagnose> changedDiagnosisList=new ArrayList<Diagnose>();//改变的诊断列表
	/**
	 * Item id of the single context menu entry, matched in onContextItemSelected.
	 */
	private static final int  LONG_CLICK_OPERA_DEL = 1;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagnosis);
		context = this;
		// Order matters: init reads the views found by initView, and setListener attaches a
		// listener to diagnosesListAdapter, which init creates.
		initView();
		init();
		setListener();
	}

	private void initTitleBar() {
		topBar = (TopBarView) findViewById(R.id.topbar);
		backLayout = topBar.getLeftLayout();// 获取左侧返回按钮
		topBar.setTitle(getString(R.string.newcase_diagnose_hint));// 设置标题
	}
	
	private void initView() {
		initTitleBar();
		userDefinedDiagnosesListView = (ListView) findViewById(R.id.select_cases_list);
		diagnosesListView=(ListView) findViewById(R.id.select_diagnosislist);// 诊断列表
		// The history footer is inflated without a parent; the item click handler recognises it by
		// reference, not by position.
		deleteHistoryImg = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.del_diagnosis_history, null);
		emptyHintImg=(RelativeLayout) findViewById(R.id.rlayout_img);
		userDefinedDiagnosesListView.addFooterView(deleteHistoryImg);
		addButton = (TextView) findViewById(R.id.select_tv);
		addHint=(TextView) findViewById(R.id.add);//添加提示
		searchEditText = (EditText) findViewById(R.id.search_editText);// 搜索文本框
		// The DONE action is routed to addToUserDefinedDiagnoses in setListener.
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		voiceInput = (ImageView) findViewById(R.id.otherMemo_img);// 语音输入按钮
	}

	public void init() {
		uid=getIntent().getStringExtra("uid");
		diagnoseDao=new DiagnoseDao(context);
		userTagDao=new User_TagDao(context);
		medicalRecordDiagnosesList=new ArrayList<MedicalRecord_Diagnose>();
		medicalRecordDiagnoseDao=new MedicalRecord_DagnoseDao(context);
		//根据是否登录选择查询该病历诊断的方式
		if(!UserSystemUtil.hasUserLogin()){
			medicalRecordDiagnosesList=medicalRecordDiagnoseDao.noUserfindMedicalRecord_Diagnose(uid);
		}else{
			medicalRecordDiagnosesList=medicalRecordDiagnoseDao.findMedicalRecord_Diagnose(uid);
		}
		// 从数据库中查找出该病历的诊断,放入到DiagnosesList中
		diagnosesList.clear();
		// Rows become Diagnose objects carrying the row uid as id, so a later delete or update by
		// id targets that row.
		for(int i=0;i<medicalRecordDiagnosesList.size();i++){
			Diagnose  diagnose=new Diagnose();
			diagnose.setTagname(medicalRecordDiagnosesList.get(i).getDiagnose());
			diagnose.setId(medicalRecordDiagnosesList.get(i).getUid());
			diagnose.setChecked(true);//将改病历的诊断设置为选中
			diagnosesList.add(diagnose);
		}

		// With no existing diagnoses, the tag history is offered as suggestions, or the empty hint
		// shows; otherwise the keyboard starts hidden.
		if (diagnosesList == null || diagnosesList.isEmpty()) {
			getUserDefinedDiagnosesList();
			if (userDefinedDiagnosesList != null && !userDefinedDiagnosesList.isEmpty()) {
				showUserDefinedDiagnoses();
			} else {
				emptyHintImg.setVisibility(View.VISIBLE);
			}
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 使键盘处于隐藏状态
		}
		// The adapter wraps this same list object, so later add/remove calls followed by
		// notifyDataSetChanged show up directly.
		diagnosesListAdapter=new SelectDiagnosisListAdapter(this, diagnosesList, diagnosesListView);
		diagnosesListView.setAdapter(diagnosesListAdapter);
		if(diagnosesList!=null&&diagnosesList.size()>0){
			addHint.setVisibility(View.VISIBLE);
		}else{
			addHint.setVisibility(View.GONE);
		}
		// A long press on the main list opens the menu built in onCreateContextMenu.
		registerForContextMenu(diagnosesListView);
	}
	
	/**
	 * 显示自定义诊断
	 */
	private void showUserDefinedDiagnoses() {
		selectDigListAdapter = new SelectDigListAdapter(context, userDefinedDiagnosesList);// 用户已诊断
		userDefinedDiagnosesListView.setAdapter(selectDigListAdapter);
		if (userDefinedDiagnosesList.size() > 0) {
			// initView already added the footer, so this count check prevents adding it twice.
			if (userDefinedDiagnosesListView.getFooterViewsCount() == 0) {// 如果没有添加尾部，则添加
				userDefinedDiagnosesListView.addFooterView(deleteHistoryImg);
			}
			userDefinedDiagnosesListView.setVisibility(View.VISIBLE);
		} else {
			if (userDefinedDiagnosesListView.getFooterViewsCount() == 1) {// 如果尾部存在，则将尾部删掉
				userDefinedDiagnosesListView.removeFooterView(deleteHistoryImg);
			}
		}
	}
	
	@Override 
	public void onCreateContextMenu(ContextMenu menu,View v, ContextMenu.ContextMenuInfo menuInfo) {
		  // One entry: group 0, id LONG_CLICK_OPERA_DEL, order 1.
		  menu.add(0, LONG_CLICK_OPERA_DEL, 1,context.getResources().getString(R.string.record_oper_del)); 
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // diagnosesListView gets no header here, so the position maps straight to an index in
        // diagnosesList.
        int listIndex = info.position;
        switch (item.getItemId()) {
            case LONG_CLICK_OPERA_DEL:
                isEdit = true;
                // The row is deleted from the database immediately, not on save, and then dropped
                // from the in-memory list.
                medicalRecordDiagnoseDao.deleteMedicalRecordDiagnose(diagnosesList.get(listIndex).getId());
                diagnosesList.remove(listIndex);
                diagnosesListAdapter.notifyDataSetChanged();
                if (diagnosesList == null || diagnosesList.size() <= 0) {
					addHint.setVisibility(View.GONE);
					emptyHintImg.setVisibility(View.VISIBLE);
				} else {
					addHint.setVisibility(View.VISIBLE);
					emptyHintImg.setVisibility(View.GONE);
				}
                Global.setSave(true); //标记诊断已修改
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }
	/**
	 * Rebuilds suggestions from all of the current user's tags; the empty id marks them as not yet
	 * tied to a record row.
	 */
	private void getUserDefinedDiagnosesList() {
		userTags.clear();
		userDefinedDiagnosesList.clear();
		addHint.setVisibility(View.GONE);
		emptyHintImg.setVisibility(View.INVISIBLE);
		userTags=userTagDao.findAll(UserSystemUtil.getCurrentUserId());
		for(User_Tag user_Tag:userTags){
			Diagnose diagnose=new Diagnose();
			diagnose.setId("");//自定义诊断的id没有
			diagnose.setTagname(user_Tag.getTagname());
			userDefinedDiagnosesList.add(diagnose);
		}
	}
	/**
	 * Same as getUserDefinedDiagnosesList, but only tags returned by findTagnameBytag for the
	 * given text.
	 */
	private void getUserDefinedDiagnosesListByTagName(String tagname) {
		userTags.clear();
		userDefinedDiagnosesList.clear();
		addHint.setVisibility(View.GONE);
		emptyHintImg.setVisibility(View.INVISIBLE);
		userTags=userTagDao.findTagnameBytag(UserSystemUtil.getCurrentUserId(),tagname);
		for(User_Tag user_Tag:userTags){
			Diagnose diagnose=new Diagnose();
			diagnose.setId("");//自定义诊断的id没有
			diagnose.setTagname(user_Tag.getTagname());
			userDefinedDiagnosesList.add(diagnose);
		}
	}
	private void setListener() {
		topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

			@Override
			public void rightClick() {

			}

			@Override
			public void leftClick() {
				// The top bar back button takes the same save path as the hardware back key.
				doSave();
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {// 对输入框里的字体进行监听
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if ((diagnosesList==null||diagnosesList.size()==0)&&
								(userDefinedDiagnosesList==null||userDefinedDiagnosesList.size()==0)) {
							emptyHintImg.setVisibility(View.VISIBLE);
						}
						// Non-blank text enables the add button and posts the text to homeHandler,
						// whose search runs after this callback returns; typing "a" then "ab"
						// queues two searches, handled in order.
						if (s.toString().trim().length() > 0) {
							addButton.setEnabled(true);
							addButton.setBackgroundResource(R.drawable.btn_add_press);

							Message mes=new Message();
							mes.obj=s.toString();
							homeHandler.sendMessage(mes);
						} else {
							// Blank text disables adding, hides the suggestions and shows the
							// record's list again.
							addButton.setEnabled(false);
							addButton.setBackgroundResource(R.drawable.btn_add_dis);
							userDefinedDiagnosesListView.setVisibility(View.GONE);						
							diagnosesListView.setVisibility(View.VISIBLE);
							if(diagnosesList!=null&&diagnosesList.size()>0){
								addHint.setVisibility(View.VISIBLE);
							}else{
								addHint.setVisibility(View.GONE);
							}
						}
					}
				});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					addToUserDefinedDiagnoses();
				}
				// Returning false lets the editor's default DONE handling continue.
				return false;
			}
		});
		userDefinedDiagnosesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer clears the whole tag history of the current user in the database, not
				// only the entries shown.
				if (view == deleteHistoryImg) {
					userTagDao.clearDataByUserId(UserSystemUtil.getCurrentUserId());
					userDefinedDiagnosesList.clear();
					if(diagnosesList==null||diagnosesList.size()==0){
						addHint.setVisibility(View.GONE);
						emptyHintImg.setVisibility(View.VISIBLE);
					}
					userDefinedDiagnosesListView.removeFooterView(deleteHistoryImg);
					selectDigListAdapter.notifyDataSetChanged();
				} else {
					Util.closeKeyboard(context, userDefinedDiagnosesListView);
					// Clearing the text fires afterTextChanged with empty text, which hides the
					// suggestions; the picked name is read by position before the list is cleared.
					searchEditText.setText("");
					insertMedicalRecord_Diagnose(userDefinedDiagnosesList.get(position).getTagname());
					userDefinedDiagnosesList.clear();
					selectDigListAdapter.notifyDataSetChanged();
					userDefinedDiagnosesListView.setVisibility(View.GONE);
					isEdit=true;
					Global.setSave(true); //标记诊断已修改

				}
			}
		});
		userDefinedDiagnosesListView.setOnTouchListener(new View.OnTouchListener() {// 对选择列表进行触摸事件，隐藏键盘
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Util.closeKeyboard(context, userDefinedDiagnosesListView);
						// Returning false lets the touch still scroll or click the list.
						return false;
					}
				});
		diagnosesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change closes the keyboard.
				Util.closeKeyboard(context, topBar);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {// 点击添加按钮实现的事件
					@Override
					public void onClick(View v) {
						if(emptyHintImg.getVisibility()==View.VISIBLE){
							emptyHintImg.setVisibility(View.GONE);
						}
						addToUserDefinedDiagnoses();
					}
				});
		// Covers creating the recognizer and wiring the voice button; any Throwable shows a toast
		// and leaves voice input unwired.
		try {
			recognizer=new USCRecognizerDialog(DiagnosisActivity.this, getResources().getString(R.string.uscr_api));
			recognizer.setListener(new USCRecognizerDialogListener() {
				@Override
				public void onResult(String text, boolean isLast) {
					// Only the final result is used; intermediate results are ignored.
					if (isLast) {
						if (text.length() > 0) {				
							// Drops the last character: a result "abcd" becomes "abc"; a
							// one-character result becomes empty but is still inserted and posted.
							text = text.substring(0, text.length() - 1);
							int index = searchEditText.getSelectionStart();// 获取光标所在位置
							// A cursor at the end, or invalid, appends; otherwise the text goes in
							// at the cursor, so "ab" with cursor 1 and result "x" gives "axb".
							if (index < 0 || index >= searchEditText.length()) {// 光标位置不对的做法
								searchEditText.append(text);
							} else {
								Editable edit = searchEditText.getEditableText();
								edit.insert(index, text);
							}
							userDefinedDiagnosesListView.setVisibility(View.VISIBLE);
							userDefinedDiagnosesListView.setBackgroundResource(R.drawable.bg);

							// The edit above already made afterTextChanged post the whole field;
							// this later message holds only the recognised text, so its search is
							// handled last and decides the suggestions.
							Message mes=new Message();
							mes.obj=text;
							homeHandler.sendMessage(mes);

						} else {
							userDefinedDiagnosesListView.setVisibility(View.GONE);
						}
					}
				}
				@Override
				public void onEnd(USCError error) {
				}
			});

			voiceInput.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					CountlyAgent.onEvent(context, "UMUSC", "诊断");//统计语音输入的使用情况
					// Sample rate (16 kHz) and engine are set on each click, before the dialog is
					// shown.
					recognizer.setSampleRate(16000);
					recognizer.setEngine("medical");
					recognizer.show();
					recognizer.setVADTimeout(3000, 3000);
					// Sends a separate analytics event for the voice click.
					trackRecognize();
				}
			});
		} catch (Throwable t) {
			ToastWrapper.showText("语音功能暂不可用，请稍后重试");
			t.printStackTrace();
		}
		/*诊断内容被编辑时记录修改的诊断*/
		diagnosesListAdapter.setOnEditTextChangedListener(new SelectDiagnosisListAdapter.EditTextChangedListener() {
			@Override
			public void onEditTextChangedListener(Diagnose diagnosis) {
				isEdit=true;
				if(diagnosis!=null){
					changedDiagnosisList.add(diagnosis);
				}

			}
		});
	}

    // 跟踪语音识别，实现服务端数据分析
    private void trackRecognize()
    {
	    try
	    {
	    	// Tracking failures are caught and printed so voice input still works.
	    	DataAnalysisManager.getInstance().track("medchart$voice", new String[]{ "action", "click", "page", "诊断" });
	    }
	    catch (Exception e)
	    {
		    e.printStackTrace();
	    }
    }

	/*
	*返回时保存修改过的诊断
	 */
	private void doSave(){
		// Without edits nothing is written; deletions and insertions already happened at once and
		// set isEdit themselves.
		if(!isEdit){
			finish();
		}else{
			Global.setSave(true);//将修改全局变量的值改为true
			handleGoBack();
			ToastWrapper.showText("诊断已保存");
			finish();
		}
	}
	
	
	protected void addToUserDefinedDiagnoses() {
		// The hint shows and isEdit is set even when the typed text is blank and nothing is
		// inserted.
		addHint.setVisibility(View.VISIBLE);
		try {
			if (StringUtils.isNotBlank(searchEditText.getText().toString().trim())) {								
				insertMedicalRecord_Diagnose(searchEditText.getText().toString().trim());
				searchEditText.setText("");
				selectDigListAdapter = new SelectDigListAdapter(context, userDefinedDiagnosesList);
				userDefinedDiagnosesListView.setAdapter(selectDigListAdapter);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		isEdit=true;
	}

	protected void handleGoBack() {
		Util.closeKeyboard(context, backLayout);
		diagnosesListAdapter.notifyDataSetChanged();
		// Edits are written only when both lists are non-empty: a non-blank name updates the row
		// by id, a blank one deletes it. The cache string starts with a comma, so edits "A" and
		// "B" give ",A,B".
		if(changedDiagnosisList.size()>0&&diagnosesList.size()>0){
			StringBuilder diagnoseCache=new StringBuilder();
			for (int i = 0; i < changedDiagnosisList.size(); i++) {
				Diagnose diagnose=changedDiagnosisList.get(i);
				String tagName=diagnose.getTagname();
				if(StringUtils.isNotBlank(tagName)){
					medicalRecordDiagnoseDao.updateDiagnose(tagName,diagnose.getId());//保存到详细表
					diagnoseCache.append(","+tagName);
				}else{
					//如果删除了某条诊断，删除数据库对应的数据
					medicalRecordDiagnoseDao.deleteMedicalRecordDiagnose(diagnose.getId());
				}
			}
			Util.PutDagnoseCache(uid,diagnoseCache.toString());
		}

		if(diagnosesList==null||diagnosesList.size()==0){
			addHint.setVisibility(View.GONE);
		}
		if (userDefinedDiagnosesList != null) {
			// Dropped here because only diagnosesList is read from now until finish.
			userDefinedDiagnosesList = null;
		}
		// Tag counts are updated first, then the record's tag is recomputed from the stored rows.
		updateUserTag();
		//只要有修改就执行
			updateMedRecordDiagnoseTag();
	}
	private void updateMedRecordDiagnoseTag() {
		// Reads through the logged-in query whatever the login state, and only the first row
		// counts.
		ArrayList<MedicalRecord_Diagnose> jsonMedicalRecordDiagnose = medicalRecordDiagnoseDao.findMedicalRecord_Diagnose(uid);//获取病历的诊断
		String diagnoseTag="";
		if(!jsonMedicalRecordDiagnose.isEmpty()){
			MedicalRecord_Diagnose medicalRecordDiagnose=jsonMedicalRecordDiagnose.get(0);
			String diagnose=medicalRecordDiagnose.getDiagnose();
			// When Util.checkCh accepts the first character, the tag is Util.getPinYinHeadChar's
			// result uppercased; the other two branches both uppercase the character itself, so
			// "fever" gives "F". With no rows or an empty diagnosis, "" is written.
			if(diagnose.length()>0){
				if(Util.checkCh(diagnose.substring(0, 1))){
					diagnoseTag=Util.getPinYinHeadChar(diagnose.substring(0, 1)).toUpperCase();
				}else if(Util.checkEn(diagnose.substring(0, 1))){
					diagnoseTag=(diagnose.substring(0, 1)).toUpperCase();
				}else{
					diagnoseTag=(diagnose.substring(0, 1)).toUpperCase();
				}
			}
		}
		MedicalRecordDao.getInstance(XSLApplication.getInstance()).updateDiagnoseTag(diagnoseTag,uid);
	}

	private void updateUserTag() {
		// Every entry this class creates is checked, so each save counts all of the record's
		// diagnoses, not only new ones.
		for(int i=0;i<diagnosesList.size();i++){
			Diagnose diagnose=diagnosesList.get(i);
			if(diagnose.isChecked()){
				if(!StringUtils.isBlank(diagnose.getTagname())){
					User_Tag user_Tag=userTagDao.findIdorNumber(diagnose.getTagname(), UserSystemUtil.getCurrentUserId());
					// An unknown name starts at count "0"; a known one is parsed and incremented
					// as a string, "4" becomes "5".
					if(user_Tag==null){
						user_Tag=new User_Tag();
						user_Tag.setUserid(UserSystemUtil.getCurrentUserId());
						user_Tag.setNumber("0");
						user_Tag.setTagname(diagnose.getTagname());
						userTagDao.insertUser_Tage(user_Tag);
					}else{
						userTagDao.updateNumber(user_Tag.getId(),UserSystemUtil.getCurrentUserId(), ""+(Integer.parseInt(user_Tag.getNumber())+1));
					}
				}
			}
		}

	}
	
	@Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         switch (keyCode){
             case KeyEvent.KEYCODE_BACK:
                 // doSave finishes the screen, then the default key handling still runs.
                 doSave();
         }
         return  super.onKeyDown(keyCode, event);
     }
	
	/**
	 *新加一列关于诊断的数据
	 */
	public void insertMedicalRecord_Diagnose(String diagnoseStr){
		MedicalRecord_Diagnose medicalRecord_Diagnose=new MedicalRecord_Diagnose();
		// A fresh uuid is the row uid and also becomes the Diagnose id, linking later edits and
		// deletes to this row.
		medicalRecord_Diagnose.setUid(SystemUtils.generateUUID());
		medicalRecord_Diagnose.setUserid(MedicalRecordDao.getInstance(XSLApplication.getInstance()).findUserId(uid));//病历所属用户id
		medicalRecord_Diagnose.setMedicalrecorduid(uid);//病历的唯一标识
		medicalRecord_Diagnose.setDiagnose(diagnoseStr);//诊断内容
		medicalRecord_Diagnose.setDiagnosename("");//诊断名称
		// Creation and update times both take the current time.
		medicalRecord_Diagnose.setCreatetime(TimeUtil.gettimeYMDkkms());
		medicalRecord_Diagnose.setUpdatetime(TimeUtil.gettimeYMDkkms());
		medicalRecord_Diagnose.setEditstatus("0");
		medicalRecord_Diagnose.setUploadstatus("0");
		medicalRecord_Diagnose.setStatus("1");
		Diagnose diagnose = new Diagnose();
		diagnose.setId(medicalRecord_Diagnose.getUid());
		diagnose.setTagname(diagnoseStr);
		diagnose.setChecked(true);
		// The list and adapter are updated before the database insert.
		diagnosesList.add(diagnose);
		diagnosesListAdapter.notifyDataSetChanged();
		medicalRecordDiagnoseDao.insertMedicalRecord_Diagnose(medicalRecord_Diagnose);
		// Cleared after the insert so the cached diagnosis string is rebuilt.
		Util.clearDagnoseCache();
	}

	/**
	 * Created without a looper argument while the activity is built, so it handles messages on the
	 * main thread; each message's obj is search text.
	 */
	public Handler homeHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// History matches go first, then dictionary diagnoses matching the same text are
			// appended.
			getUserDefinedDiagnosesListByTagName(msg.obj.toString());
			userDefinedDiagnosesList.addAll(diagnoseDao.findTagNameByTagName(msg.obj.toString()));
			selectDigListAdapter = new SelectDigListAdapter(context, userDefinedDiagnosesList);
			userDefinedDiagnosesListView.setAdapter(selectDigListAdapter);
			// The clear-history footer is removed while search results are shown.
			if (userDefinedDiagnosesListView.getFooterViewsCount() == 1)
			{
				userDefinedDiagnosesListView.removeFooterView(deleteHistoryImg);
			}
			// With nothing to show in either list, both lists hide and the empty hint appears;
			// otherwise the main list stays visible, and the suggestions show only when there are
			// any.
			if ((diagnosesList == null || diagnosesList.isEmpty()) && userDefinedDiagnosesList.isEmpty())
			{
				userDefinedDiagnosesListView.setVisibility(View.GONE);
				diagnosesListView.setVisibility(View.GONE);
				addHint.setVisibility(View.GONE);
				emptyHintImg.setVisibility(View.VISIBLE);
			}
			else
			{
				addHint.setVisibility(View.VISIBLE);
				if (!userDefinedDiagnosesList.isEmpty())
				{
					userDefinedDiagnosesListView.setVisibility(View.VISIBLE);
					userDefinedDiagnosesListView.setBackgroundResource(R.drawable.bg);
				}
				else
				{
					userDefinedDiagnosesListView.setVisibility(View.INVISIBLE);
				}
				diagnosesListView.setVisibility(View.VISIBLE);
				emptyHintImg.setVisibility(View.GONE);
			}
		}
	};
}
