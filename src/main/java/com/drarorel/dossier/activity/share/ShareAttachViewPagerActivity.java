/*
 * Shows a swipeable pager of shared medical-record attachments from a list passed in the launching
 * Intent, with a note, keyword and category/date caption above it. onCreate binds the views, reads
 * the extras, posts a message so the main-thread handler builds the pager adapter, then installs
 * listeners. While a page scrolls, the listener shows a video or voice button for that page's file
 * type and stops any playing audio. Voice playback is shared state: splayer, timer, seconds and
 * isplay are started by play() and reset by close(). A Timer thread counts seconds and hands each
 * tick to musicHandler, which calls close() once the attachment's stated length is reached.
 */
package com.drarorel.dossier.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.VideoViewPlayingActivity;
import com.drarorel.dossier.adapter.ShareAttachPagerAdapter;
import com.drarorel.dossier.asynctask.ListVedioTask;
import com.welveza.xslaudiolib.SpeexPlayer;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeListener;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.IOUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ShareAttachViewPagerActivity extends Activity implements ViewChangeListener{
	private Context context;
	private ArrayList<MedicalRecord_Affix> medicalRecord_Affixs;
	private String ShareUID;
	private ViewPager awesomePager;
	private ImageView newcases_back_img;
	private ShareAttachPagerAdapter awesomeAdapter;
	/**
	 * Index of the page last selected; it is also the page the adapter opens on when the handler
	 * builds it.
	 */
	private int item = 0;
	private ImageView video;
	//语音相关
	private boolean isplay = true;
    private ImageView voice_list;
    private SpeexPlayer splayer;
    private Timer timer;
    /**
     * Seconds elapsed in the current playback; written on the Timer thread and read in
     * musicHandler on the main thread.
     */
    private int seconds = 1;
    private String sumSeconds;
	private ProgressBar common_footer_loadmore_progressbar;
	private ImageView loding_image;
	private TextView loding_txt;
	private Chart_TimelineDao chart_TimelineDao;
	private TextView filedescription1;//不展开状态的备注
	private ScrollView scroll;//展开状态
	private boolean isExpand = false;//是否展开
	private ImageView imgExpand;
	private TextView filedescription;
	private String eventuid;
	private Chart_Timeline chart_Timeline;
	private TextView attachtag,attachtype;
	private View delete_img;

	private RelativeLayout toolbarLay;
	private LinearLayout detailLay;
	private TextView img_count;
	private TextView ocrstatus_tv;//OCR识别进度的展示

	private String itemcontent,itemtype,itemtag;
	
	//handler的创建必须在主线程进行，在子线程中创建UI-Handler会报异常哦
	public Handler handler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {
			// A new adapter is built and attached on each message, and the pager jumps back to the
			// page index held in item.
			awesomeAdapter = new ShareAttachPagerAdapter(ShareAttachViewPagerActivity.this,context, medicalRecord_Affixs,ShareUID);
			awesomePager.setAdapter(awesomeAdapter);
			awesomePager.setCurrentItem(item);
			awesomeAdapter.notifyDataSetChanged();
		}
	};
	
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.viewpager);
		context = ShareAttachViewPagerActivity.this;
		initView();
		init();
		setListener();
	}  

	private void initView() {
		common_footer_loadmore_progressbar=(ProgressBar) findViewById(R.id.common_footer_loadmore_progressbar);
		loding_image=(ImageView) findViewById(R.id.loding_image);
		loding_txt=(TextView) findViewById(R.id.loding_txt);
		awesomePager=(ViewPager) findViewById(R.id.awesomepager);
		newcases_back_img = (ImageView) findViewById(R.id.newcases_back_img);
		filedescription = (TextView) findViewById(R.id.filedescription);
		filedescription1 = (TextView) findViewById(R.id.filedescription1);
		scroll = (ScrollView) findViewById(R.id.scroll);
		imgExpand = (ImageView) findViewById(R.id.img_expand);
		attachtag =(TextView)findViewById(R.id.attachtag);
		attachtype =(TextView)findViewById(R.id.attachtype);
		delete_img = findViewById(R.id.delete_img);
		delete_img.setVisibility(View.GONE);
		video = (ImageView) findViewById(R.id.video);
		voice_list = (ImageView) findViewById(R.id.voice_list);
		toolbarLay = (RelativeLayout) findViewById(R.id.img_preview_toolbar);
		detailLay = (LinearLayout) findViewById(R.id.img_preview_detailinfo);
		img_count = (TextView) findViewById(R.id.img_count);
		ocrstatus_tv = (TextView) findViewById(R.id.ocrstatus_tv);
		ocrstatus_tv.setVisibility(View.GONE);
	}


	public void init(){
		chart_TimelineDao=new Chart_TimelineDao(context);
		// getExtras() is read without a null check, so the launching Intent must carry extras,
		// including "ShareUID" and the serialized "medicalRecord_Affixs" list read below.
		eventuid=getIntent().getExtras().getString("eventuid");
		itemcontent=getIntent().getStringExtra("itemcontent");
		itemtype=getIntent().getStringExtra("itemtype");
		itemtag=getIntent().getStringExtra("itemtag");
		chart_Timeline = new Chart_Timeline();
		chart_Timeline.setItemcontent(itemcontent);
		chart_Timeline.setItemtype(itemtype);
		chart_Timeline.setItemdate(itemtag);
		if(chart_Timeline != null){
			if(chart_Timeline.getItemcontent() != null && chart_Timeline.getItemcontent().length()>0){
				// isExpand is false on first entry, so the note starts in its collapsed one-line
				// view until imgExpand is tapped.
				if(isExpand){
					imgExpand.setImageResource(R.drawable.ocr_open);
					scroll.setVisibility(View.VISIBLE);
					filedescription1.setVisibility(View.GONE);
				}else{
					imgExpand.setImageResource(R.drawable.ocr_close);
					filedescription1.setVisibility(View.VISIBLE);
					scroll.setVisibility(View.GONE);
				}
				filedescription.setText("备注：" + chart_Timeline.getItemcontent());
				filedescription1.setText("备注：" + chart_Timeline.getItemcontent());
			}else{
				filedescription.setVisibility(View.GONE);
				scroll.setVisibility(View.GONE);
				imgExpand.setVisibility(View.GONE);
			}
			if(chart_Timeline.getItemtag() != null && chart_Timeline.getItemtag().length()>0){
				attachtag.setVisibility(View.VISIBLE);
				attachtag.setText("关键词：" + chart_Timeline.getItemtag());
			}else{
				attachtag.setVisibility(View.GONE);
			}
			if(chart_Timeline.getItemtype() != null && chart_Timeline.getItemtype().length()>0){
				attachtype.setText("分类：" + chart_Timeline.getItemtype()+ " 日期：" + chart_Timeline.getItemdate());
			}else{
				attachtype.setText(chart_Timeline.getItemdate());
			}
		}else{
			filedescription.setVisibility(View.GONE);
			attachtag.setVisibility(View.GONE);
			attachtype.setVisibility(View.GONE);
		}
		ShareUID = getIntent().getExtras().getString("ShareUID");
		// The list must be non-null: the handler, changeImageCount and the page listener all index
		// or size it.
		medicalRecord_Affixs = (ArrayList<MedicalRecord_Affix>) getIntent().getExtras().getSerializable("medicalRecord_Affixs");
		Message msg = new Message();
		// Sending a message rather than calling setAdapter directly defers pager setup until
		// onCreate has returned and the main looper handles it.
		handler.sendMessage(msg);
		// The counter starts as "1/N", matching item = 0.
		changeImageCount(1);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// setOnPageChangeListener is the older single-listener API; setting it again would replace
		// this listener.
		awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				item=index;
				changeImageCount(item+1);
			}
			@Override
			public void onPageScrolled(final int position, float arg1, int arg2) {
				// Any scroll, even a small drag, stops audio that is playing, so playback never
				// continues across a page change.
				if(splayer!=null){
					close();
				}
				// The video and voice buttons and their click listeners are reinstalled on every
				// scroll callback for the page at position, which the final parameter lets the
				// inner listeners capture.
				if(medicalRecord_Affixs.get(position).getFiletype().equals("vedio")){
					video.setVisibility(View.VISIBLE);
					video.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The local file is under the external record directory, joined with a
							// "/" to the attachment's relative filepath; the player is launched
							// only when FileUtils.getFilePath reports true for it.
							if(FileUtils.getFilePath(IOUtils.getExternalDirForRecord().toString()+"/"+medicalRecord_Affixs.get(position).getFilepath())){  
								// On devices whose Build.MANUFACTURER equals that exact string,
								// playback uses the in-app VideoViewPlayingActivity; all others
								// get an ACTION_VIEW chooser typed as video/mp4.
								if (Build.MANUFACTURER.equals("Xiaomi")) {
									Intent intent = new Intent(context, VideoViewPlayingActivity.class);
									intent.setData(Uri.parse(IOUtils.getExternalDirForRecord().toString()+"/"+medicalRecord_Affixs.get(position).getFilepath()));
									startActivity(intent);
								} else {
									Intent it = new Intent(Intent.ACTION_VIEW);  
									it.setDataAndType(Uri.parse( IOUtils.getExternalDirForRecord().toString()+"/"+medicalRecord_Affixs.get(position).getFilepath()), "video/mp4");  
									startActivity(it);
								}
							}else{
								Toast.makeText(context, "视频正在下载中，请稍后。。。", Toast.LENGTH_LONG).show();
								// The view is tagged with the filepath and handed to
								// ListVedioTask, which is also given the attachment's user and
								// record ids.
								video.setTag(medicalRecord_Affixs.get(position).getFilepath());
								ListVedioTask listImageTask = new ListVedioTask(context,medicalRecord_Affixs.get(position).getUserid(),medicalRecord_Affixs.get(position).getMedicalrecorduid());
								listImageTask.execute(video);
							}
						}
					});
				}else{
					video.setVisibility(View.GONE);
				}
				
				if(medicalRecord_Affixs.get(position).getFiletype().equals("record")){
					//语音在文件下载完成之前点击播放
					common_footer_loadmore_progressbar.setVisibility(View.GONE);
					loding_image.setVisibility(View.GONE);
					loding_txt.setVisibility(View.GONE);
					common_footer_loadmore_progressbar.setVisibility(View.GONE);
					voice_list.setVisibility(View.VISIBLE);
					voice_list.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(FileUtils.getFilePath(IOUtils.getExternalDirForRecord().toString()+"/"+medicalRecord_Affixs.get(position).getFilepath())){  
								// isplay true means the next tap starts playback; false means it
								// stops it. close() also sets it back to true.
								if(isplay){
									isplay = false;
									voice_list.setBackgroundResource(R.drawable.stopbtn);
									play(IOUtils.getExternalDirForRecord().toString()+"/"+medicalRecord_Affixs.get(position).getFilepath(),medicalRecord_Affixs.get(position).getTimelength());
								}else{
									isplay = true;
									if(splayer!=null){
										close();
									}
								}
							}else{
								Toast.makeText(context, "音频正在下载中，请稍后。。。", Toast.LENGTH_LONG).show();
								// The audio download also goes through the video view and
								// ListVedioTask, tagged with this page's filepath.
								video.setTag(medicalRecord_Affixs.get(position).getFilepath());
								ListVedioTask listImageTask = new ListVedioTask(context,medicalRecord_Affixs.get(position).getUserid(),medicalRecord_Affixs.get(position).getMedicalrecorduid());
								listImageTask.execute(video);
							}
						}
					});
				}else{
					// For non-voice pages the loading indicator and text are shown again, and the
					// voice button is hidden.
					loding_image.setVisibility(View.VISIBLE);
					loding_txt.setVisibility(View.VISIBLE);
					common_footer_loadmore_progressbar.setVisibility(View.VISIBLE);
					voice_list.setVisibility(View.GONE);
					if(splayer != null){
						close();
					}
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		newcases_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(splayer!=null){
					close();
				}
				finish();
			}
		});
		
		imgExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the expanded scrollable note and the one-line collapsed note,
				// keeping isExpand and the icon in step.
				if(!isExpand){
					isExpand = true;
					imgExpand.setImageResource(R.drawable.ocr_open);
					scroll.setVisibility(View.VISIBLE);
					filedescription1.setVisibility(View.GONE);
				}else{
					imgExpand.setImageResource(R.drawable.ocr_close);
					isExpand = false;
					filedescription1.setVisibility(View.VISIBLE);
					scroll.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the back key is consumed (returns true); other keys return false without reaching
		// super, so they are reported as not handled.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(splayer!=null){
				close();
			}
			finish();
			flag = true;
		}
		return flag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		// Lifecycle calls are forwarded to CountlyAgent in matching resume/pause pairs.
		CountlyAgent.onResume(context);
	}
	
	@Override  
	protected void onPause() {
	    super.onPause();  
	    CountlyAgent.onPause(context);
	} 


	@Override
	public void viewChanged() {
		isHideToolbarView();
	}

	/**
	 * Starts true, so the first viewChanged() hides the panels; INVISIBLE keeps their layout
	 * space, so the pager does not resize.
	 */
	private boolean ishow = true;
	private void isHideToolbarView() {
		setToolbarVisible(!ishow);
		ishow  = !ishow;
	}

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
	 * pos is one-based; for example, selecting page index 2 of 5 gives pos 3 and the text "3/5".
	 * Negative input is clamped to 1.
	 */
	private void changeImageCount(int pos) {
		if (pos < 0) {
			pos = 1;
		}
		img_count.setText(pos + "/" + medicalRecord_Affixs.size());
	}
	
	//关闭语音播放
    public void close(){
    	isplay = true;
    	voice_list.setBackgroundResource(R.drawable.playbtn);
		// The player is stopped only if it is still running, but the timer is cancelled either
		// way, so the seconds count stops.
		if (splayer.isPlaying()) {
			splayer.stopPlay();
		}
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
    
    /**
     * secondss is the attachment's length in seconds as a string; it is kept in sumSeconds for
     * musicHandler to compare against.
     */
    private void play(String path,String secondss){
    	sumSeconds=secondss;
		// If audio is already playing, the call does nothing and keeps the existing player and
		// timer.
		if (splayer != null && splayer.isPlaying()) {
		} else {
			splayer = new SpeexPlayer(path);
			splayer.startPlay();
			// A cancelled Timer cannot take new tasks, so close() sets timer to null and a fresh
			// one is made here.
			if (null == timer) {
				timer = new Timer();
			}
			seconds = 0;
			// The first tick fires after one second and then every second; for a 5-second clip,
			// seconds reaches 5 on the fifth tick and musicHandler closes playback.
			timer.schedule(new TimerTask(){
				public void run() {
				  ++seconds;
				  musicHandler.sendEmptyMessage(0);
				}
				}, 1000, 1000);
		}
	}
    
    /**
     * Built with a Callback on the main thread, so ticks posted from the Timer thread touch the
     * views here rather than off the UI thread.
     */
    final Handler musicHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message message) {
			
			// sumSeconds is parsed on every tick, and a value that is not a decimal integer throws
			// NumberFormatException here.
			if(seconds >= Integer.parseInt(sumSeconds)){
				close();
				if(timer!=null){
					timer.cancel();
					timer=null;
				}
			}
			// Returning false lets the Handler go on to its own handleMessage, which does nothing
			// here.
			return false;
		}
    });

}
