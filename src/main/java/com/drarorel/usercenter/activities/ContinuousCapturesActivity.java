/*
 * Full-screen camera screen that takes up to three photos in a row and returns their file paths to
 * the caller. Tapping the shutter sets a busy flag and asks the surface view for a picture. The
 * capture callback restarts the preview and starts a background task that writes, compresses and
 * records the image. When that task finishes, it clears the flag and refreshes the submit label.
 * Cancel and back ask for confirmation once any photo exists. Submit, or saving from the limit
 * dialog, returns the path list as RESULT_OK.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.TeldeRex.Util.ImageUtil;
import com.drarorel.usercenter.views.DossierSurfaceView;
import com.drarorel.usercenter.views.UserCenterDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 连拍活动界面
 */

public class ContinuousCapturesActivity extends FragmentActivity
{
    /** 照片URL*/
    public static final String PICTURE_URL = "PICTURE_URL";

    /** 后摄像头 */
    private static final int BACK_CAMERA = 1;

    /** 前摄像头 */
    private static final int FRONT_CAMERA = 0;

    /** 最大照片数 */
    private static final int MAX_PICTURES_COUNT = 3;

    public static final String CAPTURE_COMPLETE_CALLBACK = "capture_complete_callback";

    /** top Bar */
    private TextView cancel;

    /**
     * Its label is rewritten after each save to show the running photo count.
     */
    private TextView submit;

    /** 拍照按钮 */
    private TextView takePhoto;

    /** 切换摄像按钮 */
    private Button switchCamera;

    /** 拍照SurfaceView */
    private DossierSurfaceView cameraSurfaceView;

    private Context context;

    /** 是否为后摄像头 */
    private boolean isBackCamera = true;

    /** 已保存图片URL */
    private List<String> savedImages = new ArrayList<String>();

    /** 是否正在保存图片 */
    private boolean isSavingImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_continuous_captures);
        context = this;

        initView();
        initListener();
    }

    /**
     * 初始化Views
     */
    private void initView(){

        cancel = (TextView)findViewById(R.id.continuous_captures_cancel);
        submit = (TextView)findViewById(R.id.continuous_captures_submit);
        takePhoto = (TextView)findViewById(R.id.continuous_captures_take_photo_button);
        switchCamera = (Button)findViewById(R.id.continuous_captures_switch_camera);
        cameraSurfaceView = (DossierSurfaceView)findViewById(R.id.continuous_captures_surface_view);

    }

    /**
     * 初始化监听器
     */
    private void initListener(){

        cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v){

                // Ignores cancel while a photo is still being written, so the screen cannot close
                // in the middle of a save.
                if (isSavingImage)
                {
                    return;
                }
                if ((savedImages != null) && (savedImages.size() > 0))
                {
                    showNoticeDialog();
                }
                else
                {
                    finish();
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v){

                if (isSavingImage)
                {
                    return;
                }
                if ((savedImages != null) && (savedImages.size() > 0))
                {
                    saveImageAndQuit();
                }
                else
                {
                    UserCenterDialog dialog = new UserCenterDialog();
                    dialog.showWarningDialog(context,
                                             getString(R.string.user_center_continuous_captures_no_picture));
                }
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v){

                if (!isSavingImage)
                {
                    // With MAX_PICTURES_COUNT of 3, the fourth tap after three saves opens the
                    // limit dialog instead of taking a picture.
                    if (savedImages.size() < MAX_PICTURES_COUNT)
                    {
                        // Set before takePicture and cleared only in onPostExecute, so extra taps
                        // during capture and saving are dropped and the count check cannot be
                        // passed twice.
                        isSavingImage = true;
                        cameraSurfaceView.takePicture();
                    }
                    else
                    {
                        showMaxPicturesDialog();
                    }
                }
            }
        });

        switchCamera.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v){

                // Each tap alternates the camera constant passed to swtichCamera and flips
                // isBackCamera. Devices without a front camera only get a toast.
                if (cameraSurfaceView.hasFrontCamera())
                {
                	if(isBackCamera){
                		cameraSurfaceView.swtichCamera(BACK_CAMERA);
                		isBackCamera = false;
                	}else {
                		cameraSurfaceView.swtichCamera(FRONT_CAMERA);
                    	isBackCamera = true;
					}
                	
                }
                else
                {
                	Toast.makeText(ContinuousCapturesActivity.this, getString(R.string.user_center_continuous_captures_no_front_camera), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cameraSurfaceView.setOnCameraStatusListener(new DossierSurfaceView.OnCameraStatusListener()
        {

            // The preview is restarted first so shooting can go on while the bytes are saved off
            // the UI thread.
            @Override
            public void onCameraCaptured(byte[] bytes){

                // 自动重新拍照
                cameraSurfaceView.startRecapturePreview();
                (new SavePictureTask()).execute(bytes);
            }

            @Override
            public void onAutoFocus(boolean success){

            }
        });

        cameraSurfaceView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v){

                // Tapping the preview triggers autofocus.
                cameraSurfaceView.autoFocus();
            }
        });
    }

    /**
     * 当照片数达到上限时，显示对话框
     */
    private void showMaxPicturesDialog(){

        UserCenterDialog dialog = new UserCenterDialog();
        // The right-hand save button finishes with the photos already taken. The cancel button
        // just closes the dialog, so no more photos can be taken.
        dialog.showCommonDialog(context,
                                getString(R.string.user_center_dialog_tips),
                                getString(R.string.user_center_continuous_capture_max_pictures),
                                getString(R.string.user_center_dialog_cancel),
                                getString(R.string.user_center_save))
            .setOnOkButtonClickListener(new UserCenterDialog.OnOkButtonClickListener()
            {

                @Override
                public void onClick(){

                    saveImageAndQuit();

                }
            });
    }

    /**
     * 退出提示命令框
     */
    private void showNoticeDialog(){

        UserCenterDialog dialog = new UserCenterDialog();
        // The give-up button finishes with no result set, discarding the photos. The other button
        // only closes the dialog.
        dialog.showCommonDialog(context,
                                getString(R.string.user_center_dialog_tips),
                                getString(R.string.user_center_continuous_captures_abandon),
                                getString(R.string.user_center_dialog_give_up),
                                getString(R.string.user_center_dialog_cancel))
            .setOnCancelButtonClickListener(new UserCenterDialog.OnCancelButtonClickListener()
            {

                @Override
                public void onClick(){

                    finish();
                }
            });
    }

    /**
     * 监听返回按钮事件<br>
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Reacts only to the first down event of the back key. Returning true consumes it, so the
        // default handling does not finish the activity while the confirm dialog is showing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
            && (event.getRepeatCount() == 0))
        {
            if ((savedImages != null) && (savedImages.size() > 0))
            {
                showNoticeDialog();
            }
            else
            {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回Activity，完成图片保存和返回
     */
    private void saveImageAndQuit(){

        // With no photos, no result is set before finish, so the caller gets the activity's
        // default canceled result.
        if (savedImages.size() > 0)
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The field holds an ArrayList, which is Serializable, so the cast succeeds and the
            // caller reads the paths under PICTURE_URL.
            bundle.putSerializable(PICTURE_URL, (Serializable)savedImages);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 保存图片的异步任务类
     */
    public class SavePictureTask extends AsyncTask<byte[], Void, String>
    {

        @Override
        protected void onPreExecute(){

            super.onPreExecute();
        }

        /**
         * Writes the raw JPEG bytes to a new file, compresses that file and appends the returned
         * path. The list size then drives both the label and the limit check.
         */
        @Override
        protected String doInBackground(byte[]... params){

            String cameraFileName = ImageUtil.getImageFileName();
            ImageUtil.saveByteArrayToFile(cameraFileName, params[0]);
            String imagePath = ImageUtil.compressImage(cameraFileName, true);
            savedImages.add(imagePath);
            // The result value is not used; onPostExecute reads savedImages directly.
            return null;
        }

        @Override
        protected void onPostExecute(String result){

            super.onPostExecute(result);
            // For example, after the second save the label reads 确定(2).
            submit.setText("确定(" + savedImages.size() + ")");
            // Re-enables the shutter and the cancel and submit buttons once the image path is
            // recorded.
            isSavingImage = false;
        }
    }

}
