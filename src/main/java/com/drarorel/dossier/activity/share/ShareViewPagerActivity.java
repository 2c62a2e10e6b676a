/*
 * Shows the shared images as swipeable pages and starts on the page whose file path matches the
 * "FilePath" extra. init reads the extras, hides the detail widgets, builds a SharePagerAdapter
 * over the list and selects the matched page. The page-change listener keeps item and the
 * "n/total" counter in step. viewChanged toggles the top and bottom bars on each call. The back
 * image, the back key and onDestroy all clear the image cache, and onResume and onPause report to
 * CountlyAgent in pairs.
 */
package com.drarorel.dossier.activity.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.SharePagerAdapter;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeListener;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

/**
 * 
 * 分享图片预览界面
 *
 */
public class ShareViewPagerActivity extends Activity implements ViewChangeListener{
	
	private SharePagerAdapter awesomeAdapter;
	private Context context;
	/**
	 * Zero-based page index. It is set from the FilePath match in init and then updated by
	 * onPageSelected.
	 */
	private int item;//当前图片的索引
	private String FilePath;//传入图片的路径
	private String ShareUID;
	private String UserID;
	
	/*
	 * 控件定义
	 */
	private ViewPager awesomePager;
	private ImageView newcases_back_img;
	private View delete_img;
	private TextView attachtag;
	private TextView attachtype;
	private TextView ocrstatus_tv;
	private TextView img_count;
	
	private ProgressBar common_footer_loadmore_progressbar;
	
	private ArrayList<ShareInfoDetail> shareInfoDetails;
	/**
	 * True while the bars count as shown. It starts true even though init hides detailLay, so the
	 * first toggle sets both bars INVISIBLE.
	 */
	private boolean ishow = true;//控件显示隐藏标识
	private RelativeLayout toolbarLay;//显示隐藏的顶部
	private LinearLayout detailLay;//显示隐藏的底部
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		
		context=this;
		//初始化控件
		initView();
		init();
		setListener();

	}
	
	/**
	 * 初始化界面控件
	 */
	private void initView(){
		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
		newcases_back_img = (ImageView) findViewById(R.id.newcases_back_img);
		attachtag=(TextView) findViewById(R.id.attachtag);
		attachtype=(TextView) findViewById(R.id.attachtype);
		delete_img=findViewById(R.id.delete_img);
		ocrstatus_tv=(TextView) findViewById(R.id.ocrstatus_tv);
		
		toolbarLay=(RelativeLayout) findViewById(R.id.img_preview_toolbar);
		detailLay=(LinearLayout) findViewById(R.id.img_preview_detailinfo);
		img_count=(TextView) findViewById(R.id.img_count);
		
		common_footer_loadmore_progressbar=(ProgressBar) findViewById(R.id.common_footer_loadmore_progressbar);
		common_footer_loadmore_progressbar.setVisibility(View.VISIBLE);
		
	}
	
	public void init(){
		CountlyAgent.setDebugMode(true);
		
		// These start hidden, and only the toolbar toggle later makes detailLay visible again.
		detailLay.setVisibility(View.GONE);
		delete_img.setVisibility(View.GONE);
		attachtype.setVisibility(View.GONE);
		ocrstatus_tv.setVisibility(View.GONE);
		attachtag.setVisibility(View.GONE);
		/*
		 * 获取传入的数据
		 */
		FilePath = getIntent().getExtras().getString("FilePath");
		shareInfoDetails=(ArrayList<ShareInfoDetail>) getIntent().getExtras().getSerializable("shareInfoDetails");
		UserID= getIntent().getExtras().getString("UserID");
		ShareUID = getIntent().getExtras().getString("ShareUID");

		// There is no break, so the last matching entry wins. For paths [a, b, a] with FilePath a,
		// item becomes 2. With no match, item stays 0 and the first page opens.
		for (int i = 0; i < shareInfoDetails.size(); i++)
		{
			if (FilePath.equals(shareInfoDetails.get(i).getFilePath()))
			{
				item = i;
			}
		}
		
		awesomeAdapter = new SharePagerAdapter(context,UserID,shareInfoDetails,ShareUID);
		awesomePager.setAdapter(awesomeAdapter);
		awesomePager.setCurrentItem(item);
		// Converts the zero-based index into the one-based counter. For item 2 of 5 images, it
		// shows "3/5".
		changeImageCount(item+1);
	}

	/**
	 * 设置显示的图片的索引并且设置监听用户滑动图片
	 */
	private void setListener(){
		
		awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int index) {
				// Keeps item in step with swipes so the counter tracks the visible page.
				item = index;
				changeImageCount(item+1);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		/*
		 * 返回上一页并清理图片缓存
		 */
		newcases_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Clears the cache and drops the adapter reference before finishing, the same
				// steps the back key takes.
				Util.clearimageCache();
				awesomeAdapter = null;
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns true only for the back key, which marks it as handled. Any other key returns
		// false without calling super.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Util.clearimageCache();
			awesomeAdapter = null;
			finish();
			flag = true;
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the cache here as well covers exits that bypass the back image and the back
		// key.
		Util.clearimageCache();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Paired with CountlyAgent.onPause in onPause, so each resume has a matching pause.
		CountlyAgent.onResume(context);
	}

	@Override
	protected void onPause(){
		super.onPause();
		CountlyAgent.onPause(context);
	}
	
	/**
	 * 点击图片实获得页面改变
	 */
	@Override
	public void viewChanged(){
		isHideToolbarView();
	}

	/**
	 * 点击图片是否隐藏顶部与底部
	 */
	private void isHideToolbarView(){
		// Passes the opposite of the current state, then records the new state. When ishow is
		// true, this hides both bars and sets ishow to false.
		setToolbarVisible(ishow==false);
		ishow = !ishow;
	}
	/**
	 * 
	 * @param flag 表示顶部和底部是否显示
	 */
	private void setToolbarVisible(boolean flag){
		if(flag){
			toolbarLay.setVisibility(View.VISIBLE);
			detailLay.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the bars' layout space, so the pager does not resize when they are
			// hidden.
			toolbarLay.setVisibility(View.INVISIBLE);
			detailLay.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 更新图片总数
	 * @param pos 表示图片的位置索引
	 */
	private void changeImageCount(int pos){
		// A negative position is shown as 1. The total is always the list size.
		if(pos<0)
		{
			pos=1;
		}
		img_count.setText(pos+"/"+shareInfoDetails.size());
	}
}
