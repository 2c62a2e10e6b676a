/*
 * Camera capture screen that returns the path of a compressed photo to its caller. After camera
 * permission is granted, initPage sets the layout, reads the screen size and wires the buttons;
 * creating the surface opens the camera, starts the preview and runs a first autofocus. Capture
 * takes a JPEG, stops the preview, saves the bytes in a background task and swaps the buttons to
 * ok and recapture. Recapture deletes the file and restarts the preview; ok compresses the saved
 * file in the background and finishes with RESULT_OK and the result under KEY_IMAGE_PATH.
 * imageFilePath is the state the save task, recapture and compress task share, and destroying the
 * surface releases the camera.
 */
package com.drarorel.dossier.followup;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.CameraUtil;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.MyDrawRectView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.PermissionUtils;

import java.io.IOException;

/**
 * 拍照
 *
 */
public class FollowupChatCaptureActivity extends BaseActivity implements SurfaceHolder.Callback
{
    /** 返回图片路径所用的键 */
    public final static String KEY_IMAGE_PATH = "IMAGE_PATH";

    /** SurfaceView */
    private SurfaceView surfaceView;
    /**
     * Holder of the preview surface; this activity registers itself on it, so the camera's
     * lifetime follows surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder;

    /** 取消、确定、拍照、重新拍照 */
    private TextView cancelBtn, okBtn, captureBtn, recaptureBtn;

    /** 相机 */
    private Camera camera;

    /** 图片的本地路径 */
    private String imageFilePath;
    /**
     * 对焦容器
     */
    private LinearLayout focusContainerLayout;
    /**可用的屏幕宽度,高度*/
    private float widthPixels;
    /**
     * Height bounds the lower edge of the tap-to-focus area; both values also place the first
     * focus mark at the screen centre.
     */
    private float heightPixels;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is only set once permission is granted, so no surface, and no camera, exists
        // before then; a denial returns RESULT_CANCELED and closes the page.
        PermissionUtils.checkCameraPermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                initPage();
            }
            @Override
            public void onDenied() {
                ToastWrapper.showText(R.string.xsl_permission_camera_capture_denied);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void initPage(){
        setContentView(R.layout.followup_chat_capture);
        initView();
        init();
        initListener();
    }

    private void init(){
        // Expects a "width,height" text; for example "1080,1920" gives widthPixels 1080 and
        // heightPixels 1920.
        String displayMetricsStr = Util.getDisplayMetrics(this);
        String[] displayMetricses = displayMetricsStr.split(",");
        widthPixels = Float.parseFloat(displayMetricses[0]);
        heightPixels = Float.parseFloat(displayMetricses[1]);
    }
    private void initListener(){
        surfaceView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only the initial touch starts a focus; returning true consumes every touch on
                // the preview.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    int marginTop = (int)getResources().getDimension(R.dimen.browse_musicpp_h);
                    int marginBottom = (int)getResources().getDimension(R.dimen.remind_nav_default_marginLeft);
                    // Taps near the top and bottom edges are ignored; with marginTop 100,
                    // marginBottom 200 and height 1920, only y between 100 and 1720 focuses.
                    if(event.getY() > marginTop && event.getY() < heightPixels - marginBottom){
                        float x = event.getX();
                        float y = event.getY();
                        // Draws a focus mark at the tap point; FollowupAutoFocusCallBack removes
                        // it once the focus attempt ends.
                        MyDrawRectView myDrawRectView = new MyDrawRectView(FollowupChatCaptureActivity.this, x, y);
                        focusContainerLayout.addView(myDrawRectView);
                        camera.autoFocus(new FollowupAutoFocusCallBack());
                    }
                }
                return true;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The task reads imageFilePath; if no picture was saved it just dismisses its
                // dialog and the page stays open.
                new FollowupChatCompressPictureTask().execute();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        captureBtn.setOnClickListener(new FollowupCameraCaptureListener());

        recaptureBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 将已拍摄的图片删除
                FileUtils.setDeleteFilePath(imageFilePath);
                // Cleared so that a later ok does not try to compress the file that was just
                // deleted.
                imageFilePath = null;

                // Restores the capture buttons before restarting the preview that the picture
                // callback stopped.
                showCapture();
                // 重新开始预览
                camera.startPreview();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 对视图进行初始化
     */
    private void initView()
    {
        surfaceView = (SurfaceView) findViewById(R.id.followup_chat_surface);
        // 设置可获取焦点，设置支持触屏
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.setClickable(true);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer type is needed for camera previews on old Android versions and is ignored on
        // newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        cancelBtn = (TextView) findViewById(R.id.followup_chat_camera_cancel_btn);
        okBtn = (TextView) findViewById(R.id.followup_chat_camera_ok_btn);
        captureBtn = (TextView) findViewById(R.id.followup_chat_camera_capture_btn);
        recaptureBtn = (TextView) findViewById(R.id.followup_chat_camera_recapture);
        focusContainerLayout = (LinearLayout)findViewById(R.id.focus_layout);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // Camera.open() opens the first back-facing camera and returns null if there is none;
            // any failure here is caught below and closes the page.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            
            Camera.Size optimalPreviewSize = CameraUtil.getOptimalPreviewSize(parameters.getSupportedPreviewSizes());
            Camera.Size optimalPictureSize = CameraUtil.getOptimalPictureSize(parameters.getSupportedPictureSizes());
            parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            parameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
            // The saved picture and the on-screen preview are both turned 90 degrees, which suits
            // a back camera held upright.
            parameters.setRotation(90);
            camera.setDisplayOrientation(90);

            try
            {
                camera.setPreviewDisplay(surfaceHolder);
            }
            catch (IOException e)
            {
                // The camera is released before the rethrow, so the outer catch closes the page
                // without leaving it open.
                camera.release();
                camera = null;
                throw e;
            }

            parameters.setPictureFormat(PixelFormat.JPEG);
            camera.setParameters(parameters);
            camera.startPreview();

            // The first focus mark goes at the screen centre, e.g. (540, 960) on a 1080x1920
            // screen.
            float x = widthPixels / 2;
            float y = heightPixels / 2;
            MyDrawRectView myDrawRectView = new MyDrawRectView(FollowupChatCaptureActivity.this, x, y);
            focusContainerLayout.addView(myDrawRectView);
            camera.autoFocus(new FollowupAutoFocusCallBack());
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            finish();
        }
    }

    /**
     * 自动对焦回调函数
     */
    private class FollowupAutoFocusCallBack implements Camera.AutoFocusCallback{

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Every focus mark is removed, whether the focus succeeded or not.
            focusContainerLayout.removeAllViews();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The preview is restarted only if surfaceCreated managed to open the camera.
        if (camera != null)
        {
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // 关闭预览并释放资源
        if (camera != null)
        {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 
     * 拍照监听
     */
    private class FollowupCameraCaptureListener implements View.OnClickListener
    {
        /**
         * Does nothing when the shutter fires.
         */
        private Camera.ShutterCallback shuttleCallBack = new Camera.ShutterCallback()
        {
            @Override
            public void onShutter()
            {
            }
        };

        private Camera.PictureCallback jpegCallBack = new Camera.PictureCallback()
        {
            @Override
            public void onPictureTaken(byte[] data, Camera camera)
            {
                // 停止预览
                camera.stopPreview();
                // Hands the JPEG bytes to the background save, which sets imageFilePath.
                new FollowupChatSavePicturesTask().execute(data);
            }
        };

        @Override
        public void onClick(View v)
        {
            try
            {
                // No raw callback is passed, only the JPEG one. The buttons switch right away,
                // before the picture arrives; if this throws, the error is printed and the buttons
                // stay as they were.
                camera.takePicture(shuttleCallBack, null, jpegCallBack);
                hideCapture();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * 将拍照图片保存到本地文件
     *
     */
    private class FollowupChatSavePicturesTask extends AsyncTask<Object, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(FollowupChatCaptureActivity.this, StringUtils.EMPTY_STRING,
                    getString(R.string.followup_chat_capture_save));
        }

        @Override
        protected Void doInBackground(Object... params)
        {
            byte[] data = (byte[]) params[0];
            // Assigned on the background thread. If writing fails it is set back to null, so a
            // later ok returns without a result.
            imageFilePath = ImageUtil.getImageFileName();
            try
            {
                ImageUtil.saveByteArrayToFile(imageFilePath, data);
            } catch (IOException e) {
                e.printStackTrace();
                imageFilePath = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Only closes the dialog; the ok and recapture buttons were already shown by
            // hideCapture.
            ProgressDialogWrapper.dismissLoading();
        }
    }

    /**
     * 对刚保存的图片进行压缩
     *
     */
    private class FollowupChatCompressPictureTask extends AsyncTask<Void, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(FollowupChatCaptureActivity.this, StringUtils.EMPTY_STRING,
                    getString(R.string.followup_chat_album_compress));
        }

        @Override
        protected void onPostExecute(String compressedImageFilePath)
        {
            ProgressDialogWrapper.dismissLoading();
            // A blank path means no saved photo or a failed compression; the dialog closes and the
            // user stays on the page.
            if ( StringUtils.isBlank(compressedImageFilePath))
            {
                return;
            }
            // The caller receives whatever FileUtils.getFileName derives from the compressed
            // file's path.
            String destinationPath = FileUtils.getFileName(compressedImageFilePath);
            Intent intent = new Intent();
            intent.putExtra(KEY_IMAGE_PATH, destinationPath);
            // 将图片地址返回给上一个页面
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            if (StringUtils.isBlank(imageFilePath))
            {
                return null;
            }
            // Compresses the file saved by FollowupChatSavePicturesTask; the result becomes the
            // value handed to onPostExecute.
            return ImageUtil.compressImage(imageFilePath, true);
        }
    }

    /**
     * 隐藏拍照按钮
     */
    private void hideCapture()
    {
        // Disabling the preview also stops its touch listener, so tap-to-focus is off while the
        // preview is stopped.
        captureBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        okBtn.setVisibility(View.VISIBLE);
        recaptureBtn.setVisibility(View.VISIBLE);
        surfaceView.setEnabled(false);
    }

    /**
     * 显示拍照按钮
     */
    private void showCapture()
    {
        // Re-enables the preview so tap-to-focus works again after a recapture.
        captureBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        okBtn.setVisibility(View.GONE);
        recaptureBtn.setVisibility(View.GONE);
        surfaceView.setEnabled(true);
    }
}
