/*
 * A pager that previews a set of attachment images. It is opened by an intent that carries a
 * comma-separated uid list in "affixuid", and in "uid" the file path of the image to show first.
 * init loads each attachment through the DAO, drops the ones not found, and posts a message; the
 * handler then builds the adapter, selects item and fills the caption views, which page changes
 * also update. When the user id is not "0", the current image can be deleted. A background task
 * marks it in both DAOs, then removes it from the list and rebuilds the pager through the handler,
 * or closes the screen when no images remain. viewChanged toggles the toolbar and detail panels.
 */
package com.drarorel.dossier.activity;

import androidx.fragment.app.FragmentActivity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.adapter.PreviewImagePagerAdapter;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeListener;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.HackyViewPager;

import java.util.ArrayList;

public class AttachViewPagerActivity extends FragmentActivity implements ViewChangeListener{
	private String TAG = "AttachViewPagerActivity";
	private TextView attachtag, attachtype; 
	private TextView filedescription;
	/**
	 * A comma-separated uid list with one leading character, which init strips before splitting.
	 */
	private String affixuid;
	private ArrayList<MedicalRecord_Affix> medicalRecord_Affixs;
	private MedicalRecord_AffixDao medicalRecord_AffixDao;
	private Event_Attach_RDao event_Attach_RDao;
	private HackyViewPager awesomePager;
	private PreviewImagePagerAdapter awesomeAdapter;
	private View delete_img;
	private ImageView newcases_back_img;
	private Context context;
	/**
	 * Holds a file path, not a uid; init compares it with each attachment's getFilepath.
	 */
	private String uid;
	/**
	 * Zero-based index of the current page, shared by the page listener, the delete task and the
	 * handler.
	 */
	private int item;
	private ProgressDialog mDialog;
	/**
	 * Uid of the image on the current page; the delete task marks this one.
	 */
	private String deleteimguid;
	private RelativeLayout toolbarLay;
	private View detailLay;
	private TextView img_count;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		
		this.context = this;
        
		initView();
		init();
        setListener();
	}
	
	private void initView(){
		awesomePager = (HackyViewPager) findViewById(R.id.awesomepager);
		newcases_back_img = (ImageView) findViewById(R.id.newcases_back_img);
		filedescription = (TextView)findViewById(R.id.filedescription);
		attachtag = (TextView)findViewById(R.id.attachtag);
		attachtype = (TextView)findViewById(R.id.attachtype);
		delete_img = findViewById(R.id.delete_img);
		toolbarLay = (RelativeLayout) findViewById(R.id.img_preview_toolbar);
		detailLay = findViewById(R.id.img_preview_detailinfo);
		img_count = (TextView) findViewById(R.id.img_count);
	}
	
	
	public void init(){
		medicalRecord_AffixDao = new MedicalRecord_AffixDao(context);
		event_Attach_RDao = new Event_Attach_RDao(context);
		medicalRecord_Affixs = new ArrayList<MedicalRecord_Affix>();
		uid = this.getIntent().getStringExtra("uid");
		affixuid = this.getIntent().getStringExtra("affixuid");
		// Drops the first character, so ",a,b" becomes "a,b" and splits into two uids.
		affixuid = affixuid.substring(1, affixuid.length());
		String uidArre[] = affixuid.split(",");
		for(int i = 0;i<uidArre.length;i++){
			// User id "0" selects the lookup that needs no user; the same check later decides
			// whether deletion is offered.
			if("0".equals(Util.getUserId(context))){
				medicalRecord_Affixs.add(medicalRecord_AffixDao.noUserfindMedicalRecord_Affix(uidArre[i]));
			}else{
				medicalRecord_Affixs.add(medicalRecord_AffixDao.findMedicalRecord_Affix(uidArre[i]));
			}
		}
		// A match on the file path sets the start item and posts a message. The handler runs after
		// onCreate returns, so it sees the list with every null already removed.
		for(int i =0;i<medicalRecord_Affixs.size();i++){
			if(medicalRecord_Affixs.get(i) == null){
				medicalRecord_Affixs.remove(i);
				// 删除后下一个元素移到当前位置，需重新检查
				i--;
			}else if(uid.equals(medicalRecord_Affixs.get(i).getFilepath())){
				item = i;
		        Message msg = new Message();
				handler.sendMessage(msg);
				// Shows "1/n" at first; the handler then replaces it with the real position.
				this.changeImageCount(1);
			}
		}
	}
	
	
	/**
	 * INVISIBLE rather than GONE keeps the panels' space in the layout while they are hidden.
	 */
	private void setToolbarVisible(boolean flag) {
		if (flag) {
			toolbarLay.setVisibility(View.VISIBLE);
			detailLay.setVisibility(View.VISIBLE);
		} else {
			toolbarLay.setVisibility(View.INVISIBLE);
			detailLay.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Takes a one-based position, and a negative value becomes 1; called with item + 1, page index
	 * 2 of 5 shows "3/5".
	 */
	private void changeImageCount(int item){
		if(item < 0){
			item = 1;
		}
		img_count.setText(item + "/" + medicalRecord_Affixs.size());
	}
	
	
	/**
	 * Whether the panels are shown; it starts true, so the first toggle hides them.
	 */
	private boolean ishow = true;
	
	/**
	 * 切换toolbar的显示与隐藏
	 */
	private void isHideToolbarView() {
		Log.d(TAG, "before isshow:" + ishow);
		setToolbarVisible(!ishow);
		ishow = !ishow;
		Log.d(TAG, "after isshow:" + ishow);
	}
	
	

	private void setListener(){
		awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				item = arg0;
				// Keeps deleteimguid matched to the shown page, so the delete button acts on the
				// image on screen.
				deleteimguid = medicalRecord_Affixs.get(arg0).getUid();
				// Description, keywords, and category with date each fall back to a placeholder
				// when empty, the same as in the handler.
				if(medicalRecord_Affixs.get(arg0).getFiledescription().length()>0){
					filedescription.setText("备注：" + medicalRecord_Affixs.get(arg0).getFiledescription());
				}else{
					filedescription.setText("备注：无");
				}
				
				if(medicalRecord_Affixs.get(arg0).getAttachtag().length()>0){
					attachtag.setText("关键词：" + medicalRecord_Affixs.get(arg0).getAttachtag());
				}else{
					attachtag.setText("关键词：暂无关键词");
				}
				
				if(medicalRecord_Affixs.get(arg0).getAttachtype().length()>0){
					attachtype.setText("分类：" + medicalRecord_Affixs.get(arg0).getAttachtype()+" 日期："+medicalRecord_Affixs.get(arg0).getTimetag());
				}else{
					attachtype.setText("分类：暂无分类"+" 日期："+medicalRecord_Affixs.get(arg0).getTimetag());
				}
				
				changeImageCount(item + 1);

			}
			
		});
		
		// The delete view gets a listener only when the user id is not "0"; otherwise tapping it
		// does nothing.
		if(!"0".equals(Util.getUserId(context))){
			delete_img.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Util.setSave(true);
					new DeleteImagAsync().execute();
				}
			});
		}
		
		newcases_back_img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		
	}
	
	public class DeleteImagAsync extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog(0) goes to onCreateDialog, which builds the progress dialog once and
			// stores it in mDialog for onPostExecute to dismiss.
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... params) {
			// Both status updates run off the UI thread, keyed by the uid of the page shown when
			// the task started.
			medicalRecord_AffixDao.updateMedicalRecord_AffixStatus(deleteimguid);
			event_Attach_RDao.updateEvent_Attach_RStatus(deleteimguid);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Removes the current index on the UI thread. Deleting the last of 3 images (item 2)
			// leaves size 2, so item moves back to 1.
			medicalRecord_Affixs.remove(item);
			if(medicalRecord_Affixs.size() == 0){
				AttachViewPagerActivity.this.finish();
			}else{
				if(item == medicalRecord_Affixs.size()){
					item = item - 1;
				}
				// The handler rebuilds the adapter from the shortened list and selects item again.
				Message msg = new Message();
				handler.sendMessage(msg);
			}
			mDialog.dismiss();
		}
		
	}
	
	
	/**
	 * The back key finishes the screen; any other key returns false without calling the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// 按返回键，退出当前Activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AttachViewPagerActivity.this.finish();
			ret = true;
		}
		return ret ;
	}
	@Override
	protected synchronized Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// Created lazily and kept in mDialog, so later deletes reuse the same dialog.
			if (mDialog == null) {
				mDialog = new ProgressDialog(this);
				mDialog.setMessage("请稍等，图片删除中...");
				mDialog.setIndeterminate(true);
			}
			dialog = mDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	
	
	/**
	 * Built on the main thread. Each message makes a new adapter from the current list, so the
	 * initial load and each delete are shown, then selects item and refreshes the counter and
	 * captions.
	 */
	public Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			awesomeAdapter = new PreviewImagePagerAdapter(AttachViewPagerActivity.this, context, medicalRecord_Affixs);
			awesomePager.setAdapter(awesomeAdapter);
			awesomePager.setCurrentItem(item);
			awesomeAdapter.notifyDataSetChanged();
			changeImageCount(item + 1);
			// Re-syncs the delete target with item, which may have moved after a delete.
			deleteimguid = medicalRecord_Affixs.get(item).getUid();
			if(medicalRecord_Affixs.get(item).getFiledescription().length()>0){
				filedescription.setText("备注：" + medicalRecord_Affixs.get(item).getFiledescription());
			}else{
				filedescription.setText("备注：无");
			}
			if(medicalRecord_Affixs.get(item).getAttachtag().length()>0){
				attachtag.setText("关键词：" + medicalRecord_Affixs.get(item).getAttachtag());
			}else{
				attachtag.setText("关键词：暂无关键词");
			}
			if(medicalRecord_Affixs.get(item).getAttachtype().length()>0){
				attachtype.setText("分类：" + medicalRecord_Affixs.get(item).getAttachtype()+" 日期："+medicalRecord_Affixs.get(item).getTimetag());
			}else{
				attachtype.setText("分类：暂无分类"+" 日期："+medicalRecord_Affixs.get(item).getTimetag());
			}
		};
	};


	@Override
	public void viewChanged() {
		// Called by the adapter's views through ViewChangeListener to show or hide the panels.
		isHideToolbarView();
	}

}
