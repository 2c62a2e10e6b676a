/*
 * Shows one picture full-screen in a zoomable ViewScroll under a title bar. Each onResume reads
 * the picUrl and picSource extras and starts GetPicDataAsyncTask. That task shows a progress
 * dialog, loads the bitmap off the UI thread from the network or a local file, then either swaps a
 * new ViewScroll holding it into the layout or shows a failure toast. The title bar's left button
 * sends result code 11 with a returnFromPicDeal flag back to the caller and closes the screen.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.ProgressDialog;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.ViewScroll;
import com.drarorel.dossier.xinshulinutil.WelvezaError;
import com.drarorel.usercenter.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 类： PicDealActivity.java. <br>
 * 作用：显示大图  .<br>
 */
@Deprecated
public class PicDealActivity extends BaseActivity
{

    private RelativeLayout bigPicShowLayout = null;
    private ViewScroll viewscroll;
    /**
     * Assigned from getIntent() in onResume and reused by leftClick as the result data, so it is
     * set before the user can tap back.
     */
    private Intent intent = null;
    private Context context = null;
    private Bitmap bm;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Set before onResume runs, so the task's ProgressDialog, which is built when the task
        // object is constructed, gets a non-null context.
        context = this;
        InitView();
    }

    /**
     * 作用：初始化view
     */
    private void InitView() {
        setContentView(R.layout.common_bigpic_show_main);
        TopBarView topBar = (TopBarView)findViewById(R.id.topbar);
        topBar.setTitle("大图展示");
        bigPicShowLayout = (RelativeLayout)findViewById(R.id.common_bigpic_show_layout);
        // Built with the field bm, which nothing here assigns, so this first view has no loaded
        // image; onPostExecute replaces it with a view holding the decoded bitmap.
        viewscroll = new ViewScroll(this, bm);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
        viewscroll.setLayoutParams(lp);
        bigPicShowLayout.addView(viewscroll);
        ZoomControls zoomControls = (ZoomControls)findViewById(R.id.common_bigpic_show_zoomcontrol);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewscroll.SetScale(3);
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewscroll.SetScale(4);
            }
        });
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {
            }

            @Override
            public void leftClick() {
                // Adds returnFromPicDeal=true to the launching intent and hands it back with
                // result code 11, so the caller can tell this screen closed through its back
                // button.
                intent.putExtra("returnFromPicDeal", true); 
                PicDealActivity.this.setResult(11, intent);
                PicDealActivity.this.finish(); 
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PicDealActivity", "onResume=========================================");
        MobclickAgent.onResume(this);
        // Runs on every resume rather than once in onCreate, so coming back to this screen starts
        // a fresh load of the same picture.
        intent = getIntent();
        String picUrl = intent.getStringExtra("picUrl");
        String picSource = intent.getStringExtra("picSource");
        new GetPicDataAsyncTask().execute(picUrl, picSource);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("PicDealActivity", "onPause=========================================");
        MobclickAgent.onPause(this);
    }

    private class GetPicDataAsyncTask extends AsyncTask<String, Integer, Bitmap>
    {

        /**
         * Created with the outer context when the task is constructed; onPreExecute shows it and
         * onPostExecute dismisses it on both success and failure.
         */
        ProgressDialog spd = new ProgressDialog(PicDealActivity.this.context);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spd.show();
        }

        @Override
        public Bitmap doInBackground(String... params) {
            // String.valueOf turns a null URL into the text "null" instead of throwing here.
            String data = String.valueOf(params[0]);
            String picSource = params[1];
            Bitmap bit = null;
            try {
                // A missing source or "Web" loads over the network, "Local" decodes a file path,
                // and any other value leaves bit null, which ends in the failure toast.
                if (picSource == null || picSource.equals("Web")) {
                    bit = ImageUtil.getBitmapFromUrl(data);
                } else if (picSource.equals("Local")) {
                    bit = BitmapFactory.decodeFile(data);
                }
            }
            catch (Exception e) {
                // A thrown error is only logged; the method then returns null and onPostExecute
                // reports the failure.
                Log.e("PicDealActivity", "load picture failed", e);
            }
            return bit;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            if (null != result) {
                // The placeholder view is removed before the new one is added, so only one
                // ViewScroll sits in the layout.
                bigPicShowLayout.removeView(viewscroll);
                viewscroll = new ViewScroll(PicDealActivity.this, result);
                bigPicShowLayout.addView(viewscroll);
            } else {
                Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
            }
            spd.dismiss();
        }
    }
}
