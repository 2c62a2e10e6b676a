/*
 * Shows the signed-in user's specialities as a checkable list, lets the user toggle rows one by
 * one or all at once, and uploads the chosen ids when leaving. Each resume, GetSpecialistAsyncTask
 * fetches the server list into the shared list that SpecialistAdapter renders, provided the
 * network check passes. Any edit sets leftButton's tag to true, and that flag decides whether the
 * back button or back key saves through getUpdateInfo before closing. UpdateSpecialistAsyncTask
 * posts the comma-joined ids and clears the flag, keeping the ids locally when no result comes
 * back.
 */
package com.TeldeRex.SpecialClass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.AlvaTor.CheckInternet;
import com.AlvaTor.JSONDataUtils;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.R;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.UserManageActTransUtilty;
import com.TeldeRex.UserManageBaseActivity;
import com.TeldeRex.Util.MeasureUtil;
import com.TeldeRex.Util.SpecialityInfoShare;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.net.UserInfoDataFromService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@Deprecated
public class SpecialistActivity extends UserManageBaseActivity implements
		View.OnClickListener {

	/**
	 * Set in onCreate and read by every callback, including background tasks that may finish after
	 * the activity has closed.
	 */
	private static Context  mcontext;
	
	private ListView special_listView;
	
	/**
	 * The adapter keeps this same instance, so the tasks refill it in place and then call
	 * notifyDataSetChanged instead of replacing it.
	 */
	private ArrayList<SpecialClassVO> list=new ArrayList<SpecialClassVO>();
	
	private SpecialistAdapter specialistAdapter;
	
	private TextPaint paint;
	
	private Intent homeIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onStaticCreate(savedInstanceState, this);
		mcontext=this;
		initView();
		
		// Kept so FinishActivity can hand the same intent back through setResult.
		homeIntent=getIntent();
	}
	
	private void initView() {
		
		View mainView = LayoutInflater.from(mcontext).inflate(R.layout.afum_specialist_main, null);
		mainlayout.addView(mainView);
		top_textview.setText(R.string.SpecialistActivity_title);
		leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.common_navigate_back_btn);
        // The tag starts as a drawable id, not true, so onClick and onKeyDown treat the screen as
        // unedited until a row or the select-all toggle sets it to true.
        leftButton.setTag(R.drawable.common_navigate_back_btn);
       
        
        right_textview.setVisibility(View.VISIBLE);
        right_textview.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        																RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, MeasureUtil.dip2px(mcontext, 15), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        right_textview.setLayoutParams(layoutParams);
        right_textview.setTextColor(Color.WHITE);
        right_textview.setTextSize(18);
        right_textview.setText("全选");
        // onClick compares this tag, not the displayed text, to choose between selecting and
        // clearing every row.
        right_textview.setTag("全选");
        paint = right_textview.getPaint();
        paint.setTypeface(Typeface.DEFAULT);
        
        special_listView=(ListView) findViewById(R.id.afum_specialist_listview);
        
        specialistAdapter=new SpecialistAdapter(mcontext, list, R.layout.afum_specialist_item);
        special_listView.setAdapter(specialistAdapter);
        
        leftButton.setOnClickListener(this);
        right_textview.setOnClickListener(this);
        special_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the screen as edited so leaving it triggers a save.
				leftButton.setTag(true);
				SpecialClassVO itemcontent = (SpecialClassVO)parent.getItemAtPosition(position);
				// Flips status 1 (selected) and 0 (unselected); any other value is left unchanged,
				// but the adapter draws it unchecked.
				switch (itemcontent.getMystatus()) {
				case 0:
					list.get(position).setMystatus(1);
					break;
				case 1:
					list.get(position).setMystatus(0);
					break;
				default:
					break;
				}
				specialistAdapter.notifyDataSetChanged();
			}
        });
       
	}
	
	@Override
    protected void onResume() {
        super.onStaticResume(this, null);
       
        // The list reloads on every resume, not only the first, which overwrites unsaved
        // selections.
        if (CheckInternet.getInstance(mcontext).checkInternet()) {
        	GetSpecialistAsyncTask().execute();
		}else{
			Toast.makeText(mcontext, R.string.no_net_info, Toast.LENGTH_LONG).show();
		}
    }

    @Override
    protected void onPause() {
        super.onStaticPause(this, null);
    }

	@Override
	public void onClick(View v) {
		if(leftButton.equals(v)){
			// A true tag means unsaved changes: the click saves instead of closing, and
			// getUpdateInfo closes the screen only once at least one id is selected.
			if (leftButton.getTag().equals(true)) {
				UMStaticEventUnility.onEvent(mcontext, getString(R.string.SpecialistActivity_statistic_module), getString(R.string.SpecialistActivity_btn_save));
				
				if (CheckInternet.getInstance(mcontext).checkInternet()) {
					// When the user is not logged in, nothing happens and the screen stays open.
					if(UserInfoSharedPreference.getInstance(mcontext).getLoginState()){
						//更新我的专长的操作
						getUpdateInfo();
					}
				}else{
					Toast.makeText(mcontext, R.string.no_net_info, Toast.LENGTH_LONG).show();
				}
			}else{
				UMStaticEventUnility.onEvent(mcontext, getString(R.string.SpecialistActivity_statistic_module), getString(R.string.SpecialistActivity_btn_back));
				
				FinishActivity();
			}
		}
		if(right_textview.equals(v)){
			UMStaticEventUnility.onEvent(mcontext, getString(R.string.SpecialistActivity_statistic_module), getString(R.string.SpecialistActivity_btn_selectAll));
			leftButton.setTag(true);
			// After "select all" the tag reads the cancel label, so the next click clears every
			// row and restores the label, making the button a toggle.
			if (right_textview.getTag().equals("取消")) {
				 for (SpecialClassVO itemcontent : list) {
					 itemcontent.setMystatus(0);
				}
				 right_textview.setTag("全选");
				 right_textview.setText("全选");
				
			} else {
				for (SpecialClassVO itemcontent : list) {
					 itemcontent.setMystatus(1);
				}
				 right_textview.setTag("取消");
				 right_textview.setText("取消");
			}
			specialistAdapter.notifyDataSetChanged();
		}
	}

	private int dip2px(Context context,float dipValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dipValue * scale + 0.5f);
	}
	
	/**
	 * 更新数据,保存当前选择的专长
	 */
	private void getUpdateInfo(){
		//先获取当前状态有选择的专长ID
		StringBuffer idArrStr=new StringBuffer();
		// Status 1 marks a selected row; ids 3 and 7 selected give "3,7,".
		for (SpecialClassVO itemcontent : list) {
			if (itemcontent.getMystatus()==1) {
				idArrStr.append(itemcontent.getId());
				idArrStr.append(",");
			}
		}
		
		String idArr=idArrStr.toString();
		//如果没有选择专长弹出提示框
		if(TextUtils.isEmpty(idArr)){
			UserManageConstantDialog.showInfoDialog(mcontext,
					getString(R.string.SpecialistActivity_dialog_title),
					getString(R.string.SpecialistActivity_dialog_content));
			
		}else {
			//有专长的话,进行更新操作.最后一个","去掉
			idArr=idArr.substring(0,idArr.length()-1);
			UpdateSpecialistAsyncTask(idArr).execute();
			// Closes at once without waiting for the upload; its toasts still appear through the
			// static context.
			FinishActivity();
		}
	}
	
	//获取我的专长
	private SelfAsyncTask GetSpecialistAsyncTask() {
        SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
        sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {
            @Override
            public BaseObjectVO doInBackgroundDeal(String... params) {
                BaseObjectVO baseObject = null;
                String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
                // Without a session key the result stays null, which onPostExecuteDeal reports as
                // a network exception.
                if (sessionkey != null) {
                	int userId = UserInfoSharedPreference.getInstance(mcontext).getUserId();
                    // Runs before the server fetch on the background thread.
                    SpecialClassUtil.getInstance().SynchroSpecialistInfo(mcontext, userId);
                    String returnData = UserInfoDataFromService.getInstance(mcontext).
                    								getSpecialistDataFromService(sessionkey);
                    if (null != returnData) {
                        baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
                    }
                }
                return baseObject;
            }

            @Override
            public void onPostExecuteDeal(BaseObjectVO result) {
                if (null != result) {
                    // A result that is not a successful object leaves the list as it was and shows
                    // no toast.
                    if (result.isResultObj()) {
                    	String specialists=result.getObj();
                    	JSONArray jsons=JSONDataUtils.StringToJSONArray(specialists);
                    	List<SpecialClassVO> listdata=SpecialClassUtil.getInstance().getSpecialClassList(jsons);
                        // Clearing and refilling the same list keeps the adapter's reference
                        // valid.
                        list.clear();
						list.addAll(listdata);
                    }
                }
                else{
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
                }
                specialistAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinishedExecute() {
            }
        });
        return sat;
    }
	
	
	//更新专长数据处理
	private SelfAsyncTask UpdateSpecialistAsyncTask(final String idArr) {
        SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, false);
        sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {
            @Override
            public BaseObjectVO doInBackgroundDeal(String... params) {
                BaseObjectVO baseObject = null;
                String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
                // A null session key skips the upload and yields a null result, so the ids are
                // then stored locally.
                if (sessionkey != null) {
                    String returnData = UserInfoDataFromService.getInstance(mcontext).
                    								UpdateSpecialistDataFromService(sessionkey,idArr);
                    if (null != returnData) {
                        baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
                    }
                }
                return baseObject;
            }

            @Override
            public void onPostExecuteDeal(BaseObjectVO result) {
                if (result != null) {
                    if (result.isResultObj()) {
                    	Toast.makeText(mcontext, R.string.SpecialistActivity_toast_update_success, Toast.LENGTH_SHORT).show();
                    }
                }else{
                	//网络不通的话记录本地信息
                	Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
                	// A null result stores the id string locally under the current user id.
                	int userId = UserInfoSharedPreference.getInstance(mcontext).getUserId();
                	SpecialityInfoShare.getInstance(mcontext).saveSpecialityInfo(userId, idArr);
                }
                
                specialistAdapter.notifyDataSetChanged();
                // Resets the edited flag so a later back press closes without saving again.
                leftButton.setTag(false);
            }

            @Override
            public void onFinishedExecute() {
            }
        });
        return sat;
    }
		
	
	// 监听返回键事件
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// An edited screen is saved first, then closed; false is returned without passing the back
		// key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (leftButton.getTag().equals(true)) {
				//保存编辑的内容
				saveCurrentModify();
			}
			 FinishActivity();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//保存编辑的内容
	private void saveCurrentModify(){
		
		if (CheckInternet.getInstance(mcontext).checkInternet()) {
			if(UserInfoSharedPreference.getInstance(mcontext).getLoginState()){
				//更新我的专长的操作
				getUpdateInfo();
			}
		}else{
			Toast.makeText(mcontext, R.string.no_net_info, Toast.LENGTH_LONG).show();
		}
	
	}
	
	
	/* 结束Activity
	 */
	private void FinishActivity() {
        // Always reports RESULT_OK to the caller, whether or not anything was saved.
        setResult(RESULT_OK, homeIntent);
		this.finish();// 返回到调用Activity
		UserManageActTransUtilty.LeftPushInTrans(this);
	}

}
