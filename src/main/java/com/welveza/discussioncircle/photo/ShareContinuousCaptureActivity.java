/*
 * Runs a camera screen that takes a burst of photos up to a per-launch limit and returns their
 * file paths to the caller. Each shutter tap asks the surface view for a picture. The
 * onCameraCaptured callback then starts SavePic, which writes and compresses the image and appends
 * its path to picpaths. The isdown flag blocks new taps and the confirm button until that save
 * ends. Confirming runs SaveCameraImageAsync, which makes a thumbnail for each saved file, puts
 * picpaths in the result with code 1, and finishes. Both tasks share one progress dialog through
 * showLoading and dismissLoading.
 */
package com.welveza.discussioncircle.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.haozhixin.discussioncircle.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.discussioncircle.photo.photoutil.BaseImageUtil;
import com.welveza.discussioncircle.photo.photoutil.FileUtils;
import com.welveza.discussioncircle.photo.photoutil.StringUtils;
import com.welveza.discussioncircle.photo.view.DossierSurfaceView;
import com.welveza.discussioncircle.view.MyDrawRectView;

import java.io.IOException;
import java.util.ArrayList;

public class ShareContinuousCaptureActivity extends Activity implements DossierSurfaceView.OnCameraStatusListener {

    /**
     * Set to the activity itself in onCreate; getDisplayMetrics casts it back to Activity, so it
     * must stay an Activity.
     */
    private Context context;

    private DossierSurfaceView mSurfaceView;
    private TextView camera_img;
    private TextView quit, cancelButton;
    /**
     * The three flash modes are 0, 1 and 2 so that the flash button can step through them with
     * (flashStatus + 1) % 3.
     */
    public static final int FLASH_OFF = 0;
    public static final int FLASH_AUTO = 1;
    public static final int FLASH_ON = 2;
    private RelativeLayout ocrArea;
    private ProgressDialog progressDialog;
    private LinearLayout ll_groupmanage_index;
    private Button flashButton;
    private int picsize = 0;
    /**
     * Filled by SavePic.doInBackground with the path returned by compression, not the raw file
     * name; sent back to the caller as the result extra.
     */
    private ArrayList<String> picpaths = new ArrayList<String>();
    /**
     * True from a counted shutter tap until that photo's SavePic.onPostExecute; while set, further
     * shutter taps and the confirm button do nothing.
     */
    private boolean isdown = false;
    /**
     * Replaced in init by the "limit" extra; 9 is used when the extra is absent, and a value of 0
     * or less sends the first tap straight to the limit dialog.
     */
    private int countLimit = 9;
    /**
     * Mirrors the mode last passed to the surface view; it starts OFF to match init.
     */
    private int flashStatus = FLASH_OFF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_camera);
        context = this;
        // initView must run first because init and setListener dereference the views it looks up.
        initView();
        init();
        setListener();
    }

    private void initView() {
        ll_groupmanage_index = (LinearLayout) findViewById(R.id.ll_groupmanage_index);
        mSurfaceView = (DossierSurfaceView) findViewById(R.id.mSurfaceView);
        camera_img = (TextView) findViewById(R.id.camera_btn);
        quit = (TextView) findViewById(R.id.quit);
        ocrArea = (RelativeLayout) findViewById(R.id.camera_ocr_area);
        cancelButton = (TextView) findViewById(R.id.cancel_parent);
        flashButton = (Button) findViewById(R.id.flash_status);
    }

    private void init() {
        countLimit = getIntent().getIntExtra("limit", 9);
        // Registers this activity for the capture, autofocus and connection-failure callbacks
        // below.
        mSurfaceView.setOnCameraStatusListener(this);
        ocrArea.setVisibility(View.GONE);
        mSurfaceView.setFlashStatus(FLASH_OFF);
    }

    private void setListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beforeGoBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        camera_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isdown) {
                    isdown = true;
                    // picsize counts shutter taps; a save that throws gives its tap back in
                    // SavePic.onPostExecute. The limit and the button label both use this count.
                    if (picsize < countLimit) {
                        picsize++;
                        mSurfaceView.takePicture();
                        quit.setText("确定(" + picsize + ")");
                    } else {
                        isdown = false;
                        setBuilder();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires at least one counted tap and no save in flight, so the result is not
                // built while a path may still be added.
                if (!isdown && picsize > 0) {
                    new SaveCameraImageAsync().execute();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ll_groupmanage_index.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press is handled; the focus band runs from h below the top to
                // h2 above the screen bottom. For example, h=100, h2=40 and a height of 1920
                // accept y strictly between 100 and 1880.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int h = (int) ShareContinuousCaptureActivity.this.getResources().getDimension(R.dimen.browse_musicpp_h);
                    int h2 = (int) ShareContinuousCaptureActivity.this.getResources().getDimension(R.dimen.remind_nav_default_marginLeft);
                    // Index 1 of the "width,height" string is the display height in pixels.
                    float mh = Float.parseFloat(ShareContinuousCaptureActivity.getDisplayMetrics(ShareContinuousCaptureActivity.this.context).split(",")[1]);
                    if (event.getY() > h && event.getY() < mh - h2) {
                        // The marker added here stays until onAutoFocus clears every child of this
                        // layout.
                        MyDrawRectView drawView = new MyDrawRectView(ShareContinuousCaptureActivity.this.context, event.getX(), event.getY());
                        ll_groupmanage_index.addView(drawView);
                        mSurfaceView.autoFocus();
                    }
                }
                // Returning true consumes every touch, including presses outside the band.
                return true;
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flashStatus == FLASH_OFF) {
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_open);
                    mSurfaceView.setFlashStatus(FLASH_AUTO);
                } else if (flashStatus == FLASH_AUTO) {
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_light);
                    mSurfaceView.setFlashStatus(FLASH_ON);
                } else if (flashStatus == FLASH_ON) {
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_closed);
                    mSurfaceView.setFlashStatus(FLASH_OFF);
                }
                // The background and the new mode are set from the old value first; then the
                // status advances, e.g. ON (2) becomes (2+1)%3 = 0, OFF.
                flashStatus = (flashStatus + 1) % 3;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Shown when a tap arrives at the limit; its positive button starts the same finishing task as
     * the confirm button.
     */
    private void setBuilder() {
        new AlertDialog.Builder(context)
                .setTitle("本次最多可拍摄" + countLimit + "张")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new SaveCameraImageAsync().execute();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                    }
                })
                .show();
    }

    @Override
    public void onCameraCaptured(byte[] data) {
        // The preview restarts before the save task is created, and each capture gets its own file
        // name from getNormalImageFileName.
        mSurfaceView.startRecapturePreview();
        String fileName = BaseImageUtil.getNormalImageFileName();
        new SavePic(data, fileName).execute();
    }

    @Override
    public void onAutoFocus(boolean success) {
        // Clears the focus markers drawn by the touch handler, whether or not focusing succeeded.
        ll_groupmanage_index.removeAllViews();
    }

    @Override
    public void onConnectCameraFailed() {
        Toast.makeText(context, "启动相机失败，请重试", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is sent to beforeGoBack and reported as handled; other keys return false without
        // calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            beforeGoBack();
            return true;
        } else {
            return false;
        }
    }

    private void beforeGoBack() {
        // Only saved paths count, so a tap whose save has not yet finished does not bring up the
        // discard prompt.
        if (picpaths.size() > 0) {
            new AlertDialog.Builder(context)
                    .setTitle("要放弃拍摄的内容吗？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                        }
                    })
                    .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    public class SaveCameraImageAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(context, "请稍等，数据处理中...");
        }

        @Override
        protected String doInBackground(String... params) {
            // Paths that are null, missing on disk or undecodable are skipped, so only readable
            // images get thumbnails.
            for (int i = 0; i < picpaths.size(); i++) {
                String filePath = picpaths.get(i);
                if (filePath == null || FileUtils.notExists(filePath)) {
                    continue;
                }
                Bitmap bm = BitmapFactory.decodeFile(filePath);
                if (bm == null) {
                    continue;
                }
                String thumbPath = StringUtils.getThumbnailImagePath(filePath);
                // Thumbnail bound is half the shorter side: a 3000x4000 image gives 1500 for both
                // width and height.
                int wanted = Math.min(bm.getWidth(), bm.getHeight()) / 2;
                BaseImageUtil.generateThumbnail(thumbPath, picpaths.get(i),
                        wanted, wanted);
                if (bm != null) {
                    bm.recycle();
                }
            }
            // The return value is not read by onPostExecute.
            return "";
        }

        /**
         * 异步任务结束后，调用该方法
         */
        @Override
        protected void onPostExecute(String res) {
            Intent data = new Intent();
            Bundle mBundle = new Bundle();
            // The list goes into the bundle as a Serializable under "picpaths".
            mBundle.putSerializable("picpaths", picpaths);
            data.putExtras(mBundle);
            // The result must be set before finish so the caller receives code 1 with the paths.
            setResult(1, data);
            dismissLoading();
            finish();
        }
    }

    public class SavePic extends AsyncTask<String, Void, String> {
        private byte[] data;
        private String imagePath;

        /**
         * data holds the raw captured bytes; path is the target file name for them.
         */
        public SavePic(byte[] data, String path) {
            this.data = data;
            this.imagePath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(context, "正在处理数据...");
        }


        @Override
        protected String doInBackground(String... params) {
            try {
                // Raw bytes are written first, then compressed with argument 10; the path that
                // compression returns is the one kept.
                BaseImageUtil.saveByteArrayToFile(imagePath, data);
                String path = BaseImageUtil.CompressAndSaveBitmap(
                        imagePath, 10);
                picpaths.add(path);
            } catch (IOException e) {
                e.printStackTrace();
                // This marker is what onPostExecute checks to undo the tap count.
                return "error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            dismissLoading();
            // A failed save returns its tap: the count drops and the button label is refreshed.
            if ("error".equals(res)) {
                picsize--;
                quit.setText("确定(" + picsize + ")");
                Toast.makeText(context, "照片保存失败，请重试", Toast.LENGTH_SHORT).show();
            }
            // Cleared on success and failure alike, re-enabling the shutter and confirm buttons.
            isdown = false;
        }
    }

    public ProgressDialog showLoading(Context mContext, String msg) {
        // An existing visible dialog is reused, so overlapping tasks share one dialog and the
        // first dismissLoading closes it.
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }
        // Created not cancelable, then made cancelable by back press while touches outside still
        // do not close it.
        progressDialog = ProgressDialog.show(mContext, "", msg, true, false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public void dismissLoading() {
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared so the next showLoading builds a fresh dialog.
        progressDialog = null;
    }

    /**
     * Returns "width,height" in pixels; the context must be an Activity for the cast to succeed.
     */
    public static String getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels + "," + dm.heightPixels;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes each new intent to the push tracking helper after the default handling.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
