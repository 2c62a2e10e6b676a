/*
 * Shows a full-screen, semi-transparent dialog that plays a Speex recording from a byte array, an
 * input stream or a file path. It counts seconds and advances a ProgressView while playing.
 * onCreate chooses the source and initView binds the views. show then calls play, which starts the
 * player and a one-second timer. Each timer tick posts to a handler that updates the elapsed time
 * and the progress bar, and closes the dialog once the elapsed count passes the total. A touch or
 * the back key also closes it, stopping playback and the timer.
 */
package com.drarorel.dossier.audio;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.welveza.xslaudiolib.SpeexPlayer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class RecorderDialog2 extends Dialog {
	private final String TAG = "RecorderDialog2";
    private Context context;
    private TextView mTextTime,mTextSumTime;
    private int seconds = 1,sumSeconds;
    private Timer timer;
    private int second_progress = 0;
    private ProgressView playProgress;
    private SpeexPlayer splayer;
    private byte[] content = null;
    private String filePath = null;
    private int totalSeconds = -1;
    private InputStream mInputStream = null;

    private static final int DEFAULT_STYLE = R.style.Dialog_Fullscreen;//DIALOG的样式
    
    /**
     * @param context
     * @param content 录音内容
     * @param totalSeconds 录音总时长 /s
     */
    public RecorderDialog2(Context context,byte[] content,int totalSeconds) {
        super(context, DEFAULT_STYLE);
        this.context = context;
        this.content = content;
        this.totalSeconds = totalSeconds;
    }
    
    /**
     * @param context
     * @param filePath 录音文件路径
     * @param totalSeconds 录音总时长 /s
     */
    public RecorderDialog2(Context context,String filePath,int totalSeconds) {
        super(context, DEFAULT_STYLE);
        this.context = context;
        this.filePath = filePath;
        this.totalSeconds = totalSeconds;
    }
    
    /**
     * @param context
     * @param is 录音内容流 
     * @param totalSeconds  录音总时长 /s
     */
    public RecorderDialog2(Context context,InputStream is,int totalSeconds) {
    	super(context,DEFAULT_STYLE);
        this.context = context;
        this.totalSeconds = totalSeconds;
        this.mInputStream = is;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_play);
        // Sources are tried in a fixed order: byte array, then stream, then file. A totalSeconds
        // of -1 skips initView, leaving mTextTime null, and show uses that to dismiss instead of
        // playing.
        if(content!=null&&totalSeconds!=-1){
        	initView(totalSeconds, new ByteArrayInputStream(content));
        }else if(mInputStream!=null&&totalSeconds!=-1){
        	initView(totalSeconds, mInputStream);
        }else if (filePath!=null&&totalSeconds!=-1) {
        	try {
        		com.drarorel.dossier.medicalrecord.common.Log.d("Recorder", filePath); 
				initView(totalSeconds, new FileInputStream(filePath));
			} catch (FileNotFoundException e) {
				com.drarorel.dossier.medicalrecord.common.Log.e(TAG, "", e);
			}
		}
    }

	private void initView(int totalSeconds, InputStream content) {
		sumSeconds = totalSeconds;
		mInputStream = content;
		mTextTime = (TextView) findViewById(R.id.txtTime);
		mTextSumTime = (TextView) findViewById(R.id.txtSumTime);
		playProgress = (ProgressView) findViewById(R.id.playProgress);
		setTime(mTextSumTime,sumSeconds,true);
	    // Max is one less than the total because the counter starts at 1. For 5 seconds, max is 4,
	    // and the fourth tick fills the bar.
	    playProgress.setMax(this.sumSeconds-1);
		
		this.getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Dialog.onTouchEvent receives touches that no view inside the window consumed, so such a
    	// tap ends playback.
    	close();
    	return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		close();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    public void close(){
    	if(splayer.isPlaying()){
			splayer.stopPlay();
		}
		if(timer!=null){
			timer.cancel();
		}
		this.dismiss();
    }
    
    private void setTime(TextView tv,int t){
    	setTime(tv,t,false);
    }
    
    /**
     * Values below 10 get a leading zero: 7 shows as 07, and as a total it sits inside the 共…秒
     * wording.
     */
    private void setTime(TextView tv,int t,boolean isOfaTotal){
    	if(t>9){
    		if(isOfaTotal){
    			tv.setText("共"+t+"秒");
    		}else{
    			tv.setText(String.valueOf(t));
    		}
		}else{
			if(isOfaTotal){
				tv.setText("共0"+t+"秒");
			}else{
				tv.setText(String.valueOf("0"+t));
			}
		}
    }
    
    /**
     * The handler is created in the field initializer, so it uses the looper of the thread that
     * constructs the dialog. Timer ticks, which run on the timer's own thread, reach the views
     * through it.
     */
    final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// For sumSeconds 5, the fifth tick raises seconds to 6, which triggers close. The text
			// and progress updates below still run for that tick.
			if(seconds>=sumSeconds+1){
				timer.cancel();
				close();
			}
			setTime(mTextTime,seconds);
			second_progress++;
			playProgress.setProgress(second_progress);
			return false;
		}
	});
    
    private void play(){
    	if(splayer==null||!splayer.isPlaying()){
    		if(splayer==null||!splayer.isPlaying()){
    			splayer = new SpeexPlayer(mInputStream);
        		splayer.startPlay();
    		}
        	if(timer==null){
        		timer = new Timer();
        	}
        	// The first tick fires one second after playback starts and then repeats every second.
        	// The tick only increments the counter and posts message 0, leaving view work to the
        	// handler.
        	timer.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				seconds ++;
    				handler.sendEmptyMessage(0);
    				Log.d("recorder..........", seconds+"---"+sumSeconds);
    			}
    		}, 1000,1000);
    	}
    }
    
    @Override
    public void show() {
    	super.show();
    	if(mTextTime==null){
    		// No source could be opened, so there is nothing to play.
    		dismiss();
    		return;
    	}
    	play();
    }
}
