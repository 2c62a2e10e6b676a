/*
 * Shows one picture inside the inherited base-activity frame, with zoom buttons and a back button.
 * InitView builds the page with an empty ViewScroll. Each onResume reads picUrl and picSource from
 * the launching intent and runs GetPicDataAsyncTask, which loads the bitmap off the UI thread from
 * the network or from a local file. On success onPostExecute swaps in a new ViewScroll holding the
 * bitmap; otherwise a toast reports the failure. The back button reuses the intent that onResume
 * stored to return result code 11.
 */
package com.AlvaTor.picShow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.AlvaTor.BaseActivity;
import com.AlvaTor.CloseActivityClass;
import com.AlvaTor.Dialog.ProgressDialog;
import com.AlvaTor.ImageUtil;
import com.AlvaTor.RUtil;
import com.AlvaTor.exception.WelvezaError;
import com.umeng.analytics.MobclickAgent;

/**
 * 该活动用于显示指定图片
 */
@Deprecated
public class PicDealActivity extends BaseActivity {
    private Intent intent = null;//子Activity从Intent的Extra里面获取父Activity传过来的数据
    private Context mcontext = null;
    private RelativeLayout bigpic_show_layout = null;

    /**
     * Replaced on each successful load; the zoom listeners read this field at click time, so they
     * act on the view currently shown.
     */
    private ViewScroll viewscroll;
    /**
     * Never assigned here, so the first ViewScroll is built with a null bitmap until the load task
     * delivers one.
     */
    private Bitmap bm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 每个activity都要加入进去
        CloseActivityClass.activityList.add(this);

        // Turns on the analytics library's capture of uncaught exceptions; onResume and onPause
        // report the session to the same library.
        MobclickAgent.setCatchUncaughtExceptions(true);
        mcontext = this;
        InitView();
    }

    /**
     * 动态加载此页面用到的控件
     */
    private void InitView() {
        top_textview.setText("大图展示");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(RUtil.getDrawableId(mcontext, "common_navigate_back_btn"));

        // The page is attached to the inherited mainlayout before the findViewById lookups below,
        // which only find views already in the activity's hierarchy.
        View mainView = LayoutInflater.from(mcontext).inflate(RUtil.getLayoutId(mcontext, "common_bigpic_show_main"), null);
        mainlayout.addView(mainView);

        bigpic_show_layout = (RelativeLayout) findViewById(RUtil.getId(mcontext, "common_bigpic_show_layout"));

        viewscroll = new ViewScroll(this, bm);
        // Fill-parent params make the first view cover the container; views added later in
        // onPostExecute get the container's default params instead.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        viewscroll.setLayoutParams(lp);
        bigpic_show_layout.addView(viewscroll);

        ZoomControls zoomControls = (ZoomControls) findViewById(RUtil.getId(mcontext, "common_bigpic_show_zoomcontrol"));
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewscroll.SetScale(3);
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewscroll.SetScale(4);
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intent was stored by onResume, which runs before the button can be clicked; the
                // caller receives result code 11 with returnFromPicDeal set to true.
                intent.putExtra("returnFromPicDeal", true);
                setResult(11, intent);
                finish();
            }
        });

    }//end InitView()

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PicDealActivity", "onResume=========================================");
        MobclickAgent.onResume(this);
        //获取启动此Activity的Intent
        intent = this.getIntent();
        String picUrl = intent.getStringExtra("picUrl");
        String picSource = intent.getStringExtra("picSource");

        // Runs on every resume, so coming back to this activity reloads the picture and shows the
        // progress dialog again.
        new GetPicDataAsyncTask().execute(picUrl, picSource);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("PicDealActivity", "onPause=========================================");
        MobclickAgent.onPause(this);
    }

    /**
     * 用于加载大图的异步加载类
     *
     */
    private class GetPicDataAsyncTask extends AsyncTask<String, Integer, Bitmap> {
        /**
         * Created with the task in onResume on the UI thread, shown before loading, and dismissed
         * in onPostExecute on both success and failure.
         */
        ProgressDialog spd = new ProgressDialog(mcontext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spd.show();
        }

        @Override
        public Bitmap doInBackground(String... arg0) {
            // String.valueOf turns a missing picUrl into the text "null" rather than a null
            // reference.
            String data = String.valueOf(arg0[0]);
            String picSource = arg0[1];
            try {
                // Stays null when picSource is not null, "Web" or "Local", and onPostExecute then
                // reports a failure.
                Bitmap bit = null;
                //picSource为空或“Web”时，表示图片来自服务端；为“Local”时，表示本地文件
                if (picSource == null || picSource.equals("Web")) {
                    bit = ImageUtil.getBitmapFromUrl(data);
                } else if (picSource.equals("Local")) {
                    bit = BitmapFactory.decodeFile(data);
                }

                return bit;
            } catch (Exception e) {
                // Loading exceptions are logged and null is returned so onPostExecute handles the failure.
                Log.e("PicDealActivity", "picture load failed", new WelvezaError(e));
                return null;
            }
        }//end doInBackground()

        @Override
        public void onPostExecute(final Bitmap result) {
            if (result != null) {
                // The old view is removed first so the container holds a single ViewScroll.
                bigpic_show_layout.removeView(viewscroll);
                viewscroll = new ViewScroll(PicDealActivity.this, result);
                bigpic_show_layout.addView(viewscroll);
            } else {
                Toast.makeText(mcontext, "图片加载失败", Toast.LENGTH_SHORT).show();
            }
            spd.dismiss();
        }
    }

}//end PicDealActivity
