/*
 * Lets the user pick a hospital by drilling from provinces to cities to hospitals, or by typing a
 * search, and hands the result back either to a Button or to a DialogEventValueCallBack. One
 * HospitalCursorAdapter is reused for every level, and changeCursor gets the level number: 1
 * provinces, 2 cities, 3 hospitals. The back button carries the shared state, with its tag as the
 * level and its text as the current area name. Row clicks, back clicks and text changes all read
 * that state and swap the adapter's cursor. onCreate must run before any listener fires, and
 * dismiss closes the cursor and the database.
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
import com.TeldeRex.OrmSqlite.CityVO;
import com.TeldeRex.OrmSqlite.InitDataDBSourse;
import com.TeldeRex.OrmSqlite.ProvinceVO;
import com.TeldeRex.R;
import com.TeldeRex.Util.UserManagerUtil;

public class HospitalShowDialog extends Dialog implements TextWatcher,View.OnClickListener
{
	private TextView titleTxt;
	private NavigateLeftButton backBtn;
	private ImageView submitBtn;
	private EditText searchEdit;
	private Button deleteBtn;
	private ListView listView;
	/**
	 * Created once in onCreate; getCurrentCursorType tells the row-click handler which level is on
	 * screen.
	 */
	private HospitalCursorAdapter hospitalCursorAdapter = null;
	private CursorKeyVO  cursorKey = new  CursorKeyVO();
	private SQLiteDatabase database = null;
	Context context;
	/**
	 * When set, it receives the picked name and its tag receives the id, and it takes priority
	 * over mcallBack.
	 */
	private Button eventView;
	private DialogEventValueCallBack mcallBack;
	public HospitalShowDialog(Context context) {
		super(context, R.style.common_base_dialog_style); 
		this.context =context ; 
	}

	public HospitalShowDialog(Context context,Button view) {
		super(context, R.style.common_base_dialog_style); 
		this.context =context ;
		eventView = view;
	}
	public HospitalShowDialog(Context context,DialogEventValueCallBack callback) {
		super(context, R.style.common_base_dialog_style); 
		this.context =context ;
		mcallBack = callback;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.afum_college_hospital_dialog);
		titleTxt = (TextView)findViewById(R.id.afum_college_hospital_dialog_title);
		titleTxt.setText(R.string.HospitalShowDialog_dialog_title);
		
		backBtn = (NavigateLeftButton)findViewById(R.id.afum_college_hospital_dialog_back_btn);
		backBtn.setImageResource(R.drawable.afum_college_hospital_dialog_widget_back_logo);
		backBtn.setOnClickListener(this);
		
		searchEdit = (EditText)findViewById(R.id.afum_college_hospital_dialog_search_edit);
		// Prefills the search box from the caller's current value, the Button first and then the
		// callback.
		if (eventView != null) {
			searchEdit.setText(eventView.getText());
		}else {
			if (mcallBack != null) {  
				searchEdit.setText(mcallBack.getOriginalValue());
			}
		}
		submitBtn = (ImageView)findViewById(R.id.afum_college_hospital_dialog_submit_btn);
		submitBtn.setOnClickListener(this);
		
		// The database opened here is closed through the adapter in dismiss.
		InitDataDBSourse dbsource = new InitDataDBSourse(context);
		database = dbsource.open().getmDb();
		hospitalCursorAdapter = new HospitalCursorAdapter(context, null, 1,database);
		// The listener is added after the prefill, so the setText above does not reach
		// onTextChanged; the initial query below covers that case.
		searchEdit.addTextChangedListener(this);
		
		deleteBtn =(Button) findViewById(R.id.afum_college_hospital_dialog_delete_btn);
		deleteBtn.setOnClickListener(this);
		deleteBtn.setVisibility(View.GONE);
		
		listView = (ListView)findViewById(R.id.afum_college_hospital_dialog_listview);
		cursorKey.setColumName("tagName");
		cursorKey.setColumnIndex(1);
		listView.setAdapter(hospitalCursorAdapter);
		// An empty box starts at the province list, and any prefilled text starts at search
		// results.
		if(searchEdit != null && searchEdit.getText().length() == 0)
		{
			Cursor cursor = UserManagerUtil.getInstance().SelectAllProvince(database);
			hospitalCursorAdapter.changeCursor(cursor, 1);
		}
		else {
			deleteBtn.setVisibility(View.VISIBLE);
			// The back button has no state yet, so the search gets level 0 and an empty area name.
			Cursor cursor = UserManagerUtil.getInstance().SelectNewHospticalByChar(searchEdit.getText(),getBackBtnShowState(),getBackBtnShowText() ,database);
			hospitalCursorAdapter.changeCursor(cursor, 3);
			// The first row's column 2 is read as a city id, so the back button shows that city at
			// level 3 and the hint names it.
			if (cursor.moveToNext()) {
				CityVO cityVO = UserManagerUtil.getInstance().SelectCityByCityId(cursor.getInt(2), database);
				setBackBtnShowState(3, cityVO.getCityName());
			}
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Cursor cursor = (Cursor) arg0.getItemAtPosition(arg2);	
				int currentStatus = hospitalCursorAdapter.getCurrentCursorType();
				switch (currentStatus) {
				case 1:
				{
					// Columns 0 and 1 are the id and the display name at every level.
					int CurrentProvinceId = cursor.getInt(0);
					String CurrentProvinceName = cursor.getString(1);
					cursor =  UserManagerUtil.getInstance().SelectCityByProvinceId(CurrentProvinceId,database);
					hospitalCursorAdapter.changeCursor(cursor, 2); 
					setBackBtnShowState(2,CurrentProvinceName);
					ScrollToTop();
				}
					break;
				case 2:
				{
					int cityId = cursor.getInt(0);
					String cityName = cursor.getString(1);
					cursor = UserManagerUtil.getInstance().SelectHospticalByCityId(cityId,database);
					hospitalCursorAdapter.changeCursor(cursor, 3);
					setBackBtnShowState(3,cityName);
					ScrollToTop();
				}
					break;
				case 3:
				{
					// The hospital id goes into the Button's tag, so the caller can tell a list
					// pick from typed text.
					String hostpitalId = cursor.getString(0);
					String hospitalName = cursor.getString(1);
					if (eventView != null){ 
						eventView.setTag(hostpitalId);
						eventView.setText(hospitalName);
					}
					else {
						if (mcallBack != null) {    
							mcallBack.getEventCallBackValue(hospitalName);
						}
					}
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
			// The submit button is visible only after a search that found zero rows, so this path
			// accepts free text and clears the tag to mark "no id".
			if (submitBtn.getVisibility() == View.VISIBLE) {
				if (eventView != null){ 
					eventView.setTag(null);
					eventView.setText(searchEdit.getText());
				}
				else {
					if (mcallBack != null) { 
						mcallBack.getEventCallBackValue(searchEdit.getText().toString()); 
					}
				}
				
				dismiss();
			}
		}
		else if(v.equals(backBtn)) //返回键
		{
			// A null tag or a blank back button means the provinces are showing, so there is
			// nothing to go back to.
			if (backBtn.getTag() == null || backBtn.getVisibility() != View.VISIBLE) {
				return ;
			}
			switch ((Integer)backBtn.getTag()) {
			case 1: //当期是省份的游标
				break;
			case 2:  //当前是城市的游标
				{
					Cursor cursor = UserManagerUtil.getInstance().SelectAllProvince(database);
			  		hospitalCursorAdapter.changeCursor(cursor,1);
			  		// Level 0 with null text leaves the back button blank and INVISIBLE and resets
			  		// the hint to the generic one.
			  		setBackBtnShowState(0,null);
				}
				break;
			case 3: //当前是医院的游标
				{ 
					// At level 3 the back button's text is the city name, so the parent province
					// is found from it.
					ProvinceVO provinceVO = UserManagerUtil.getInstance().SelectProvinceIdByCityName(backBtn.getText().toString(), database);
					Cursor cursor = UserManagerUtil.getInstance().SelectCityByProvinceId(provinceVO.getId(), database);
					hospitalCursorAdapter.changeCursor(cursor,2);
					setBackBtnShowState(2,provinceVO.getProvinceName());
				}
				break;
			default:
				break;
			}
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
	 * Stores the level in the tag and the area name in the text. An empty name hides the button
	 * but keeps its space, and the hint follows the name.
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
			searchEdit.setHint(R.string.HospitalShowDialog_dialog_edittext_search_hint);
			return ;
		}
		// A non-empty area builds the hint as prefix + area + suffix from string resources.
		searchEdit.setHint(context.getString(R.string.HospitalShowDialog_dialog_edittext_search_hint_pre) + currentArea +
						context.getString(R.string.HospitalShowDialog_dialog_edittext_search_hint_suffix));
	}
	private int getBackBtnShowState()
	{
		// A never-set tag counts as level 0, which falls into the default branches and shows
		// provinces.
		return (Integer)( backBtn.getTag() == null?0:backBtn.getTag());
	}
	private String getBackBtnShowText() 
	{
		return backBtn.getText().toString();
	}
	private void setSubmitBtnShowState(int cursorCount)
	{
		// A count of 0 shows submit, so typed text can be taken as is; a count of 3, for example,
		// hides it.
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
		// Guards against text changes that arrive before onCreate has built the adapter.
		if (hospitalCursorAdapter != null) {
			if (s.length() != 0)
			{ 
				deleteBtn.setVisibility(View.VISIBLE);
			    // The search is scoped by the current level and the area name on the back button.
			    Cursor cursor  =  UserManagerUtil.getInstance().SelectNewHospticalByChar(s,getBackBtnShowState(),getBackBtnShowText(),database);
			    hospitalCursorAdapter.changeCursor(cursor,3);
			    setSubmitBtnShowState(cursor.getCount());
			}
			else
			{
				deleteBtn.setVisibility(View.GONE);
				Cursor cursor ;
				// Clearing the box restores the list for the level shown on the back button
				// instead of the search results.
				switch (getBackBtnShowState()) {
				case 2://当前是城市的游标
					{
						// At level 2 the back button's text is a province name, which is resolved
						// back to its id.
						ProvinceVO provinceVO = UserManagerUtil.getInstance().SelectProvinceVOByProvinceName(getBackBtnShowText(),database);
						cursor = UserManagerUtil.getInstance().SelectCityByProvinceId(provinceVO.getId(), database);
					    hospitalCursorAdapter.changeCursor(cursor,2);
					}
					break;
				case 3://当前是医院的游标
					{
						CityVO  cityVO = UserManagerUtil.getInstance().SelectCityVOByCityName(getBackBtnShowText(), database);
						cursor = UserManagerUtil.getInstance().SelectHospticalByCityId(cityVO.getId(), database);
						hospitalCursorAdapter.changeCursor(cursor,3);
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
		// Posting the call runs setSelection(0) after the list has taken the new cursor.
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
		// Runs after the dialog is hidden and closes both the adapter's current cursor and the
		// database.
		hospitalCursorAdapter.getCursor().close();
		hospitalCursorAdapter.CloseDB();
	}
}
