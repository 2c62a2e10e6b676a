/*
 * Lets the user pick a medical college by choosing a province and then a college, or by typing a
 * search, and writes the result into a caller's Button. It uses the same layout and
 * HospitalCursorAdapter as the hospital picker, with two levels: 1 for provinces and 4 for
 * colleges. The back button's tag holds the level and its text holds the current province name.
 * Row clicks, back clicks and text changes read that state and swap the adapter's cursor. The
 * database opened in onCreate is closed in dismiss.
 */
package com.TeldeRex.DialogWidget;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.AlvaTor.widgets.NavigateLeftButton;
import com.TeldeRex.OrmSqlite.InitDataDBSourse;
import com.TeldeRex.OrmSqlite.ProvinceVO;
import com.TeldeRex.R;
import com.TeldeRex.Util.UserManagerUtil;

public class MedicalCollegeShowDialog extends Dialog implements TextWatcher,View.OnClickListener
{
	private TextView titleTxt;
	private NavigateLeftButton backBtn;
	private ImageView submitBtn;
	private EditText searchEdit;
	private Button deleteBtn;
	private ListView listView;
	private HospitalCursorAdapter hospitalCursorAdapter = null;
	private SQLiteDatabase database = null;
	Context context;
	/**
	 * It receives the picked college name, and its tag receives the college id, or null for typed
	 * text. onCreate reads its text directly.
	 */
	private Button eventView;
	public MedicalCollegeShowDialog(Context context) {
		super(context, R.style.common_base_dialog_style); 
		this.context =context ; 
	}

	public MedicalCollegeShowDialog(Context context,Button view) {
		super(context, R.style.common_base_dialog_style); 
		this.context =context ;
		eventView = view;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.afum_college_hospital_dialog);
		titleTxt = (TextView)findViewById(R.id.afum_college_hospital_dialog_title);
		titleTxt.setText(R.string.MedicalCollegeShowDialog_dialog_title);
		
		backBtn = (NavigateLeftButton)findViewById(R.id.afum_college_hospital_dialog_back_btn);
		backBtn.setImageResource(R.drawable.afum_college_hospital_dialog_widget_back_logo);
		backBtn.setOnClickListener(this);
		
		searchEdit = (EditText)findViewById(R.id.afum_college_hospital_dialog_search_edit);
		// Prefills the search box with the Button's current text before the text listener is
		// added, so this does not trigger onTextChanged.
		searchEdit.setText(eventView.getText());
		
		submitBtn = (ImageView)findViewById(R.id.afum_college_hospital_dialog_submit_btn);
		submitBtn.setOnClickListener(this);
		
		InitDataDBSourse dbsource = new InitDataDBSourse(context);
		database = dbsource.open().getmDb();
		// The database opened here is closed through the adapter in dismiss.
		hospitalCursorAdapter = new HospitalCursorAdapter(context, null, 1,database);
		searchEdit.addTextChangedListener(this);
		
		deleteBtn =(Button) findViewById(R.id.afum_college_hospital_dialog_delete_btn);
		deleteBtn.setOnClickListener(this);
		// The clear button starts hidden and appears only while the search box has text.
		deleteBtn.setVisibility(View.GONE);
		
		listView = (ListView)findViewById(R.id.afum_college_hospital_dialog_listview);
		listView.setAdapter(hospitalCursorAdapter);
		// An empty Button starts at the province list; otherwise the dialog opens on college
		// search results for its text.
		if(eventView.getText().length() == 0)
		{
			Cursor cursor = UserManagerUtil.getInstance().SelectAllProvince(database);
			hospitalCursorAdapter.changeCursor(cursor, 1);
		}
		else {
			deleteBtn.setVisibility(View.VISIBLE);
			// The back button has no tag yet, so the search gets level 0 and an empty province
			// name.
			Cursor cursor = UserManagerUtil.getInstance().SelectMedicalCollegeByChar(eventView.getText(),getBackBtnShowState(),
					getBackBtnShowText() ,database);
			hospitalCursorAdapter.changeCursor(cursor, 4);
			// The first row's column 2 is read as a province id, so the back button shows that
			// province at level 4.
			if (cursor.moveToNext()) {
				ProvinceVO provinceVO = UserManagerUtil.getInstance().SelectProvinceByProvinceId(cursor.getInt(2), database);
				setBackBtnShowState(4, provinceVO.getProvinceName());
			}
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Cursor cursor = (Cursor) arg0.getItemAtPosition(arg2);	
				// The adapter's current cursor type says whether a row is a province (1) or a
				// college (4).
				int currentStatus = hospitalCursorAdapter.getCurrentCursorType();
				switch (currentStatus) {
				case 1:
				{
					int CurrentProvinceId = cursor.getInt(0);
					String CurrentProvinceName = cursor.getString(1);
					// Columns 0 and 1 of a province row are its id and name; the name becomes the
					// back button's text.
					cursor =  UserManagerUtil.getInstance().SelectCollegeByProvinceId(CurrentProvinceId,database);
					hospitalCursorAdapter.changeCursor(cursor, 4); 
					setBackBtnShowState(4,CurrentProvinceName);
					ScrollToTop();
				}
					break;
				case 4:
				{
					String hostpitalId = cursor.getString(0);
					String hospitalName = cursor.getString(1);
					// The college id is stored in the Button's tag, so a list pick can be told
					// apart from typed text.
					eventView.setTag(hostpitalId);
					eventView.setText(hospitalName);
					dismiss();
				}
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) { 
		if (v.equals(submitBtn)) //提交键
		{
			// Submit is shown only after a search with zero matches, so this takes the typed text
			// as is and clears the tag.
			if (submitBtn.getVisibility() == View.VISIBLE) {
				eventView.setTag(null);
				eventView.setText(searchEdit.getText());
				dismiss();
			}
		}
		else if(v.equals(backBtn)) //返回键
		{
			// A null tag or a blank back button means the provinces are already showing.
			if (backBtn.getTag() == null || backBtn.getVisibility() != View.VISIBLE) {
				return ;
			}
			switch ((Integer)backBtn.getTag()) {
				case 4: //当前是医学院的游标
				{
					Cursor cursor = UserManagerUtil.getInstance().SelectAllProvince(database);
			  		hospitalCursorAdapter.changeCursor(cursor,1);
			  		// Level 0 with null text blanks and hides the back button and restores the
			  		// generic hint.
			  		setBackBtnShowState(0,null);
				}
					break;
			default:
				break;
			}
			// Every back press that passes the guard scrolls the list to the top, including levels
			// without a case.
			ScrollToTop();
		}
		else if(v.equals(deleteBtn)) //清空编辑框键
		{
			searchEdit.setText("");
		}
	}
	


	public void show() 
	{
		this.setCanceledOnTouchOutside(true);
		super.show();
	}
	/**
	 * Stores the level in the tag and the province name in the text. An empty name makes the
	 * button INVISIBLE, and the hint follows the name.
	 */
	private void setBackBtnShowState(int cursorType, String btnShowString)
	{
			backBtn.setTag(cursorType );
			backBtn.setText(btnShowString);
	        backBtn.setVisibility(backBtn.getText().length() == 0?View.INVISIBLE:View.VISIBLE);
	        setSearchEditHint(backBtn.getText().toString());
	}
	private void setSearchEditHint(String currentArea  )
	{
		if (TextUtils.isEmpty(currentArea)) {
			searchEdit.setHint(R.string.MedicalCollegeShowDialog_dialog_edittext_search_hint);
			return ;
		}
		// A non-empty province builds the hint as prefix + province + suffix from string
		// resources.
		searchEdit.setHint(context.getString(R.string.MedicalCollegeShowDialog_dialog_edittext_search_hint_pre) + currentArea +
				context.getString(R.string.MedicalCollegeShowDialog_dialog_edittext_search_hint_suffix));
	}
	private int getBackBtnShowState()
	{
		// An unset tag counts as level 0, which the default branch treats as the province list.
		return (Integer)( backBtn.getTag() == null?0:backBtn.getTag());
	}
	private String getBackBtnShowText() 
	{
		return backBtn.getText().toString();
	}
	private void setSubmitBtnShowState(int cursorCount)
	{
		// For example, 0 matches shows submit, while 2 matches hide it.
		submitBtn.setVisibility(cursorCount == 0? View.VISIBLE:View.INVISIBLE);
	}
	@Override
	public void afterTextChanged(Editable arg0) {  
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	} 
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{ 
		// Guards against text events that arrive before onCreate has created the adapter.
		if (hospitalCursorAdapter != null) {
			if (s.length() != 0)
			{ 
				deleteBtn.setVisibility(View.VISIBLE);
			    // The search is scoped by the level and the province name on the back button.
			    Cursor cursor  =  UserManagerUtil.getInstance().SelectMedicalCollegeByChar(s,getBackBtnShowState(),getBackBtnShowText(),database);
			    hospitalCursorAdapter.changeCursor(cursor,4);
			    setSubmitBtnShowState(cursor.getCount());
			}
			else
			{
				// Clearing the text restores the list for the back button's level.
				deleteBtn.setVisibility(View.GONE);
				Cursor cursor ;
				switch (getBackBtnShowState()) {
				case 1://当前是省份的游标
				{
					ProvinceVO provinceVO = UserManagerUtil.getInstance().SelectProvinceVOByProvinceName(getBackBtnShowText(),database);
					cursor = UserManagerUtil.getInstance().SelectCollegeByProvinceId(provinceVO.getId(), database);
					hospitalCursorAdapter.changeCursor(cursor,1);
			    }
					break;
				case 4://当前是医学院的游标
				{
						// At level 4 the back button's text is a province name, which is turned
						// back into an id to reload its colleges.
						ProvinceVO provinceVO = UserManagerUtil.getInstance().SelectProvinceVOByProvinceName(getBackBtnShowText(), database);
						cursor = UserManagerUtil.getInstance().SelectCollegeByProvinceId(provinceVO.getId(), database);
						hospitalCursorAdapter.changeCursor(cursor,4);
				}
					break;
				default:
					cursor = UserManagerUtil.getInstance().SelectAllProvince(database);
					hospitalCursorAdapter.changeCursor(cursor,1);
					break;
				}
			}
			ScrollToTop();
		}
	}
	private void ScrollToTop()
	{
		hospitalCursorAdapter.notifyDataSetChanged();
		// Posting the call runs setSelection(0) after the list has processed the new cursor.
		listView.post(new Runnable() { 
			@Override
			public void run() { 
				listView.setSelection(0);
			}
		});
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after hiding and closes the adapter's current cursor and then the database.
		hospitalCursorAdapter.getCursor().close();
		hospitalCursorAdapter.CloseDB();
	}
}
