/*
 * Runs a camera screen that takes several photos in a row, up to a limit passed in the launching
 * Intent, and returns the paths of the saved files. Each shutter tap asks the surface view for a
 * picture. Its onCameraCaptured callback either shows a preview dialog or goes straight to a
 * SavePic task, which writes the bytes to a file and adds the path to selectedImageInfoList. The
 * isSaving flag is shared by the shutter, the finish button and the save task, so only one capture
 * is in progress at a time. On finish, the list is sent as a local broadcast tagged with
 * callbackId and also set as the activity result.
 */
package com.welveza.xslimagelib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.xslimagelib.R;
import com.welveza.xslimagelib.util.BaseImageUtil;
import com.welveza.xslimagelib.view.CameraFocusFrameView;
import com.welveza.xslimagelib.view.DossierSurfaceView;
import com.welveza.xslimagelib.view.PreviewDialog;
import com.obleren.base.utils.ScreenUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * activity for taking several photos in a row
 */
public class ShareContinuousCaptureActivity extends FragmentActivity implements DossierSurfaceView.OnCameraStatusListener {
    public static final String ISPREVIEW = "preview";
    public static final String LIMIT = "limit";
    public static final String CALLBACK_ID = "callbackId";
    public static final int FLASH_OFF = 0;
    public static final int FLASH_AUTO = 1;
    public static final int FLASH_ON = 2;

    private Context context;
    private LinearLayout focusFrameContainer;
    private DossierSurfaceView mSurfaceView;
    private TextView camera_img, quit;
    private RelativeLayout ocrArea;
    private TextView cancelButton;
    private Button flashButton;
    private ProgressDialog progressDialog;
    private String callbackId;
    public boolean isSaving = false;
    /**
     * Default used only when the Intent has no LIMIT extra; init replaces it with the extra's
     * value.
     */
    private int countLimit = 9;
    /**
     * Holds FLASH_OFF, FLASH_AUTO or FLASH_ON (0, 1, 2), so the flash button can step through the
     * modes with a modulo.
     */
    private int flashStatus = FLASH_OFF;
    private boolean isPreview;

    /**
     * Counts captures that have been started, not files that have been saved. It is raised before
     * takePicture and lowered again when the preview is cancelled or saving fails.
     */
    private int picSize = 0; //拍摄了图片的数量

    private ArrayList<LocalMedia> selectedImageInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xsl_image_lib_custom_camera);
        context = this;

        initView();
        init();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        focusFrameContainer = findViewById(R.id.focus_frame_container);
        mSurfaceView = findViewById(R.id.mSurfaceView);
        camera_img = findViewById(R.id.camera_btn);
        quit = findViewById(R.id.quit);
        ocrArea = findViewById(R.id.camera_ocr_area);
        cancelButton = findViewById(R.id.cancel_parent);
        flashButton = findViewById(R.id.flash_status);
    }

    private void init() {
        // The LIMIT, CALLBACK_ID and ISPREVIEW extras are read once here. The callback id is
        // echoed back in every broadcast so the receiver can match it to its request.
        countLimit = getIntent().getIntExtra(LIMIT, 9);
        callbackId = getIntent().getStringExtra(CALLBACK_ID);
        isPreview = getIntent().getBooleanExtra(ISPREVIEW, false);
        mSurfaceView.setOnCameraStatusListener(this);
        ocrArea.setVisibility(View.GONE);

        // Resets the mode and pushes it to the surface view, so the view's flash and the flash
        // button start out in agreement.
        flashStatus = FLASH_OFF;
        mSurfaceView.setFlashStatus(flashStatus);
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
                // isSaving stays true from this tap until SavePic.onPostExecute or a preview
                // cancel clears it, so taps in between are ignored. Example with countLimit 9: the
                // ninth tap sets picSize to 9 and shoots, and the tenth tap shows the limit dialog
                // instead.
                if (!isSaving) {
                    isSaving = true;
                    if (picSize < countLimit) {
                        picSize++;
                        mSurfaceView.takePicture();
                        quit.setText("确定" + "(" + picSize + ")");
                    } else {
                        // Cleared again because no capture was started, so the shutter stays
                        // usable if the user dismisses the limit dialog.
                        isSaving = false;
                        setBuilder();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a save is pending, so the result cannot be sent without the photo
                // that is still being written.
                if(!isSaving && picSize > 0) {
                    returnValueAndQuit();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        focusFrameContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only taps between the top control bar (50 dp) and the bottom controls (110 dp)
                // trigger focus. For example, if those convert to 150 px and 330 px on a 1920 px
                // screen, only y values between 150 and 1590 count. Each tap adds a focus frame,
                // and onAutoFocus removes all of them.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int topControlHeight = ScreenUtil.dip2px(context, 50);
                    int bottomControlHeight = ScreenUtil.dip2px(context, 110);
                    float screenHeight = ScreenUtil.getScreenHeight(context);
                    if (event.getY() > topControlHeight && event.getY() < screenHeight - bottomControlHeight) {
                        CameraFocusFrameView focusFrame = new CameraFocusFrameView(context, event.getX(), event.getY());
                        focusFrameContainer.addView(focusFrame);

                        mSurfaceView.autoFocus();
                    }
                }
                // Returns true for every event, so the container consumes the whole gesture.
                return true;
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //修改图标样式和闪光灯模式
                if (flashStatus == FLASH_OFF) {
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_on);
                    //自动模式
                    mSurfaceView.setFlashStatus(FLASH_AUTO);
                } else if (flashStatus == FLASH_AUTO) {
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_light);
                    //打开模式
                    mSurfaceView.setFlashStatus(FLASH_ON);
                } else if (flashStatus == FLASH_ON) {
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_off);
                    //关闭模式
                    mSurfaceView.setFlashStatus(FLASH_OFF);
                }

                //修改flash状态
                flashStatus = (flashStatus + 1) % 3;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The broadcast and the result carry the same photos. setResult has to run before finish so
     * the result reaches the caller.
     */
    private void returnValueAndQuit() {
        sendSelectDoneEvent();
        setResult();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        returnValueAndQuit();
    }

    private void setResult() {
        // The result holds only path strings under "path". The broadcast below puts the LocalMedia
        // objects themselves under the same key.
        ArrayList<String> imgPathList = new ArrayList<>();
        for (LocalMedia media : selectedImageInfoList) {
            imgPathList.add(media.getPath());
        }
        Intent intent = new Intent();
        intent.putExtra("path", imgPathList);
        setResult(RESULT_OK, intent);
    }

    private void sendSelectDoneEvent() {
        Intent intent = new Intent("com.media.selected");
        // Also sent with an empty list when the user discards the photos or leaves before any were
        // saved, so the receiver still gets a reply.
        intent.putExtra("type", 1);
        intent.putExtra("path", selectedImageInfoList);
        intent.putExtra("callbackId", callbackId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void setBuilder() {
        // Offers to finish with the photos taken so far. Cancelling leaves the screen open with
        // the shutter inactive until photos are returned or discarded.
        new AlertDialog.Builder(context).setTitle("本次最多可拍摄" + countLimit + "张").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnValueAndQuit();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).show();
    }

    /**
     * Bytes and target path of the latest capture, kept so the preview OK listener can save the
     * picture the dialog shows.
     */
    private byte[] data;
    private String imgPath;
    public Dialog previewDialog;
    /**
     * Once set, the next completed save also finishes the activity, so in preview mode confirming
     * a photo ends the session.
     */
    public boolean previewOk;

    @Override
    public void onCameraCaptured(byte[] data) {
        // Restarts the camera preview before any saving, so the view is live again when the dialog
        // closes or the save ends.
        mSurfaceView.startRecapturePreview();
        this.data = data;
        //保存
        imgPath = BaseImageUtil.getNormalImageFileName(this);
        if (isPreview) {
            previewDialog = new PreviewDialog(this, data, previewOkListener, previewCancelListener);
            previewDialog.show();
        } else {
            new SavePic(data, imgPath).execute();
        }
    }

    View.OnClickListener previewOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            previewOk = true;
            previewDialog.dismiss();
            //doSave
            new SavePic(data, imgPath).execute();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    View.OnClickListener previewCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            previewDialog.dismiss();
            // Undoes the increment made by the shutter tap and frees the shutter, since this
            // capture will never be saved.
            picSize--;
            isSaving = false;
            quit.setText("确定");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public class SavePic extends AsyncTask<String, Void, String> {

        /**
         * The task keeps its own references, so a later capture that replaces the activity's data
         * and imgPath fields does not change what this task writes.
         */
        private byte[] data;
        private String imagePath;

        public SavePic(byte[] data, String imagePath) {
            this.data = data;
            this.imagePath = imagePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(context, "正在处理数据...");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The photo is added to the result, on the UI thread, only when writing the file
                // succeeds. On IOException it is left out and no longer counted.
                BaseImageUtil.saveByteArrayToFile(imagePath, data);
                return imagePath;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it can update the activity's list, counter and views
            // directly.
            dismissLoading();
            if (result != null) {
                LocalMedia imgInfo = new LocalMedia();
                imgInfo.setPath(imagePath);
                selectedImageInfoList.add(imgInfo);
            } else {
                // Lowers the count so the label and the limit check only reflect photos that can
                // still succeed.
                picSize--;
                quit.setText("确定" + "(" + picSize + ")");
                Toast.makeText(context, "照片保存失败，请重试", Toast.LENGTH_SHORT).show();
            }
            // Freed on both success and failure, which re-enables the shutter and the finish
            // button.
            isSaving = false;
            this.data = null;
            if(previewOk) {
                returnValueAndQuit();
            }
        }

        /**
         * 显示载入弹窗
         */
        public ProgressDialog showLoading(Context context, String msg) {
            // The dialog is stored in the activity's field, not in the task. A dialog that is
            // still showing is reused instead of being opened a second time.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    return progressDialog;
                }
            }
            progressDialog = ProgressDialog.show(context, "", msg, true, false);
            // Back can close the spinner, but a touch outside it cannot.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            return progressDialog;
        }

        /**
         * 隐藏载入弹窗
         */
        public void dismissLoading() {
            if (progressDialog == null) {
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Nulling the field lets the next showLoading create a new dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onAutoFocus(boolean success) {
        // Clears every focus frame added by taps, whether focusing worked or not.
        focusFrameContainer.removeAllViews();
    }

    @Override
    public void onConnectCameraFailed() {
        Toast.makeText(context, "启动相机失败，请重试", Toast.LENGTH_SHORT).show();
        // Ends without calling setResult or sending a broadcast.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here and consumed by returning true. Other keys return false
        // without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            beforeGoBack();
            return true;
        }
        return false;
    }

    private void beforeGoBack() {
        // Checks saved photos, not picSize, so a capture whose save is still running does not
        // bring up the discard dialog.
        if (selectedImageInfoList.size() > 0) {
            new AlertDialog.Builder(context).setTitle("要放弃拍摄的内容吗？").setPositiveButton("放弃", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The list is emptied before the broadcast, so discarding sends an empty path
                    // list.
                    selectedImageInfoList.clear();
                    sendSelectDoneEvent();
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }

            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }).show();
        } else {
            sendSelectDoneEvent();
            finish();
        }
    }
}
