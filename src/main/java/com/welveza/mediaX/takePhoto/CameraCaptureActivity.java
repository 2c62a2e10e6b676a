/*
 * Runs a camera screen that takes one or more photos, saves each to a file off the main thread,
 * and returns the LocalMedia list both as the activity result and as a local broadcast. Views are
 * built only after camera permission is granted. init reads limits and crop/preview flags from an
 * intent "params" JSON or from the MediaXSelectionConfig singleton. A shutter tap picks a
 * rotation, CameraSurfaceView calls back onCameraCaptured, and SavePic writes the bytes, then
 * records the photo, opens preview, or starts a crop whose output returns through
 * onActivityResult. isSaving blocks new shots until each save ends.
 */
package com.welveza.mediaX.takePhoto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.mediaX.R;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.config.MediaXSelectionConfig;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mediaX.tools.PictureFileUtils;
import com.welveza.mediaX.tools.StringUtils;
import com.welveza.mediaX.utils.CropUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.permission.XPermissionUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropMulti;
import com.yalantis.ucrop.model.CutInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义拍照页面
 */

public class CameraCaptureActivity extends FragmentActivity implements CameraSurfaceView.OnCameraStatusListener {
    /**
     * Flash modes. The values 0, 1 and 2 matter because the flash button advances flashStatus with
     * (flashStatus + 1) % 3 and expects the result to equal the mode just sent to the camera.
     */
    public static final int FLASH_AUTO = 1;
    public static final int FLASH_ON = 2;
    public static final int FLASH_OFF = 0;
    /**
     * Set on a shutter tap and cleared in SavePic.onPostExecute or when the count limit is hit.
     * While it is set, further shutter taps and the confirm button do nothing.
     */
    public boolean isSaving = false;
    private Context context;
    private int size;
    private int width;
    private int height;
    private boolean isPreview;
    private String callbackId;
    /**
     * Photos handed back to the caller. SavePic fills it only when neither crop nor preview is on;
     * otherwise the crop result handlers fill it.
     */
    private ArrayList<LocalMedia> selectedImageInfoList;
    private String imgPath;
    private TextView cancelButton;
    private CameraSurfaceView mSurfaceView;
    private TextView camera_img;
    /**
     * Latest rotation code from OrientationListener: 1 upright, 2, 3 and 4 for the 90, 180 and 270
     * states, and 0 before any reading arrives.
     */
    private int rotation;
    /**
     * Snapshot of rotation taken at the moment of the tap, so turning the device during capture
     * cannot change the angle.
     */
    private int captureRotation;
    private TextView quit;
    private int countLimit;
    private int ratioX;
    private int ratioY;
    private Button cameraChangeButton;
    private Button flashButton;
    private OrientationListener orientationListener;
    private LinearLayout focusFrameContainer;
    private int flashStatus;
    /**
     * Photos saved so far in this session, shown on the confirm button. It is compared with
     * countLimit before each shot and reset to 0 when a crop starts.
     */
    private int picSize;
    private boolean isCrop;
    private String outputCameraPath;
    private RelativeLayout ocrArea;
    /**
     * Loading dialog owned by the activity but created and cleared by SavePic.showLoading and
     * dismissLoading.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countLimit = 9;
        picSize = 0;
        flashStatus = FLASH_OFF;
        selectedImageInfoList = new ArrayList<LocalMedia>();
        context = this;
        // Layout, views and listeners exist only after permission is granted. Until then
        // orientationListener is null, which is why onStart and onStop check it.
        XPermissionUtils.checkAndRequestCameraPermission(this, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                setContentView(R.layout.layout_custom_camera);
                init();
                initView();
                setListener();
            }

            @Override
            public void onDenied() {
                Toast.makeText(CameraCaptureActivity.this, getString(R.string.request_camera_authority),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        if (orientationListener != null) {
            orientationListener.enable();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        focusFrameContainer = (LinearLayout) findViewById(R.id.focus_frame_container);
        mSurfaceView = (CameraSurfaceView) findViewById(R.id.ps_camera_surface_view);
        camera_img = (TextView) findViewById(R.id.camera_btn);
        quit = (TextView) findViewById(R.id.quit);
        ocrArea = (RelativeLayout) findViewById(R.id.camera_ocr_area);
        cancelButton = (TextView) findViewById(R.id.cancel_parent);
        flashButton = (Button) findViewById(R.id.flash_status);
        cameraChangeButton = (Button) findViewById(R.id.camera_change);
        // Runs after init, so countLimit is already the configured limit. In single-photo mode the
        // cancel and confirm buttons are hidden.
        if (countLimit == 1) {
            cancelButton.setVisibility(View.GONE);
            quit.setVisibility(View.GONE);
        }
        mSurfaceView.setOnCameraStatusListener(this);
        ocrArea.setVisibility(View.GONE);
        // Starts the camera with flash off to match the flashStatus set in onCreate.
        mSurfaceView.setFlashStatus(FLASH_OFF);
    }
    
    MediaXSelectionConfig config;

    private void init() {
        config = MediaXSelectionConfig.getInstance();
        // A non-empty "params" JSON extra takes precedence. Otherwise every value comes from the
        // MediaXSelectionConfig singleton.
        String params = getIntent().getStringExtra("params");
        if (!StringUtils.isEmpty(params)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(params);
            } catch (JSONException e) {
            }
            size = obj.optInt("size", 0);
            width = obj.optInt("width", 0);
            height = obj.optInt("height", 0);
            isPreview = obj.optBoolean("preview", true);
            callbackId = obj.optString("callbackId");
            // Defaults to a single photo here, replacing the 9 set in onCreate.
            countLimit = obj.optInt("maxPhotoCount", 1);
            maxFileSize = obj.optInt("maxFileSize", 0);
            isCrop = obj.optBoolean("cropping", false);
            outputCameraPath = obj.optString("outputCameraPath", "");
            ratioX = obj.optInt("ratioX");
            ratioY = obj.optInt("ratioY");
            // A zero or missing component turns both into 1. For example, ratioX 4 with no ratioY
            // gives a 1:1 crop, not 4:1.
            if (ratioX == 0 || ratioY == 0) {
                ratioX = 1;
                ratioY = 1;
            }
            // Cropping forces preview off so SavePic goes straight to the crop step. The crop UI
            // options are written onto the config singleton rather than kept in this activity.
            if (isCrop) {
                isPreview = false;
                config.hideBottomControls = true;
                config.cropCompressQuality = 100;
                config.showCropGrid = true;
                config.showCropFrame = true;
            }

        } else {
            // Without params, ratioX and ratioY stay 0, so SavePic later leaves the singleton's
            // own aspect ratio untouched.
            countLimit = config.maxSelectNum;
            isPreview = config.previewAfterTakePhoto;
            isCrop = config.enableCrop;
            callbackId = config.capturepicturecallbackid;
            outputCameraPath = config.outputCameraPath;
            if (isCrop) {
                isPreview = false;
                config.hideBottomControls = true;
                config.cropCompressQuality = 100;
                config.showCropFrame = true;
                config.showCropGrid = true;
            }
        }
    }

    private int maxFileSize;
    private void setListener() {
        // Enabled in onStart and disabled in onStop.
        orientationListener = new OrientationListener(this);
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
                if (isSaving == false) {
                    isSaving = true;
                    if (picSize < countLimit) {
                        // The rotation chosen here is passed to takePicture as the angle to rotate
                        // the saved image.
                        captureRotation = rotation;
                        int orientation = 0;
                        // 按拍摄时的屏幕方向和前后摄像头决定图片旋转角度
                        switch (captureRotation) {
                            // Example: rotation 1 with getCameraPosition() 0 gives 270, and any
                            // other position gives 90. Rotation 3 swaps those two, 2 gives 0, 4
                            // gives 180, and 0 (no reading yet) falls back to 90.
                            case 1:
                                if (mSurfaceView.getCameraPosition() == 0) {
                                    orientation = 270;
                                } else {
                                    orientation = 90;
                                }
                                break;
                            case 2:
                                orientation = 0;
                                break;
                            case 3:
                                if (mSurfaceView.getCameraPosition() == 0) {
                                    orientation = 90;
                                } else {
                                    orientation = 270;
                                }
                                break;
                            case 4:
                                orientation = 180;
                                break;
                            default:
                                orientation = 90;
                                break;
                        }
                        mSurfaceView.takePicture(orientation);
                        // With crop or preview on, the result arrives later through SavePic and
                        // onActivityResult. In every branch isSaving stays true until SavePic
                        // finishes.
                        if (isCrop || isPreview) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    } else {
                        // At the limit, the flag is released without a capture and the user is
                        // asked whether to finish with what was taken.
                        isSaving = false;
                        setBuilder();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
        // 点击确定
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm works only with at least one saved photo and no save in progress.
                if (!isSaving) {
                    if (picSize > 0) {
                        returnValueAndQuit();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        focusFrameContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press starts focusing. The touch is consumed in every case, so moves and
                // releases do nothing else.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //距离上边一定距离
                    int dp50 = ScreenUtil.dip2px(context, 50);
                    //距离下面一定距离
                    int dp110 = ScreenUtil.dip2px(context, 110);
                    //屏幕高度
                    float height = ScreenUtil.getScreenHeight(context);
                    //判断触摸y坐标是否在有效位置
                    if (!(event.getY() > dp50 && event.getY() < height - dp110)) {
                        return true;
                    }
                    //在屏幕上显示聚焦框
                    CameraFocusFrameView focusFrameView = new CameraFocusFrameView(context, event.getX(), event.getY());
                    // Each valid tap adds one frame view, and onAutoFocus removes them all once
                    // focusing reports back.
                    focusFrameContainer.addView(focusFrameView);
                    //对焦
                    mSurfaceView.autoFocus();
                }
                return true;
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flashStatus == FLASH_OFF) {// 显示flash_auto
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_on);
                    mSurfaceView.setFlashStatus(FLASH_AUTO);
                } else if (flashStatus == FLASH_AUTO) {// 显示flash_on
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_light);
                    mSurfaceView.setFlashStatus(FLASH_ON);
                } else if (flashStatus == FLASH_ON) {// 显示flash_close
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_off);
                    mSurfaceView.setFlashStatus(FLASH_OFF);
                }
                // Example: from 0 the camera gets FLASH_AUTO, and the step sets flashStatus to 1,
                // which equals FLASH_AUTO. From 2 (ON) the camera gets OFF and (2 + 1) % 3 wraps
                // to 0.
                flashStatus = (flashStatus + 1) % 3;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        cameraChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSurfaceView.changeCamera();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void returnValueAndQuit() {
        // The broadcast and the activity result carry the same list. Both are sent before
        // finishing.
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
        Intent data = new Intent();
        data.putExtra("path", selectedImageInfoList);
        setResult(RESULT_OK, data);
    }

    private void sendSelectDoneEvent() {
        // Local broadcast carrying type 1 and the callbackId from init, so a listener can match
        // the reply to its request. It is also sent when leaving without confirming, with an empty
        // list if photos were discarded.
        Intent intent = new Intent("com.media.selected");
        intent.putExtra("type", 1);
        intent.putExtra("path", selectedImageInfoList);
        intent.putExtra("callbackId", callbackId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    private void setBuilder() {
        // Shown when the shutter is tapped at countLimit. The right button returns what was taken;
        // the left only closes the alert.
        XAlert.create(context).setPositiveStyle("本次最多可拍摄" + countLimit + "张", null, "取消", "确定", new XAlertCallback() {
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick(String... args) {
                returnValueAndQuit();
            }
        }).setTouchOutside(true).setCancellable(true)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // UCrop.REQUEST_CROP carries a single crop and 609 the multi-crop list. Other request
            // codes are ignored, and a cancelled result does nothing.
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                // 多图裁剪
                case 609:
                    handleMultiCropResult(data);
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // On a crop error, the extra holds the Throwable, and only its message is shown. The
            // screen stays open.
            final Throwable cropError = (Throwable) data.getSerializableExtra(UCrop.EXTRA_ERROR);
            handleCropError(cropError);
        }
    }

    /**
     * handle UCrop errors
     */
    private void handleCropError(Throwable cropError) {
        showToast(cropError.getMessage());
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * handle the multi crop result
     */
    private void handleMultiCropResult(@NonNull Intent result) {
        // Each cut keeps the image type derived from its source path, while the stored path points
        // at the cropped file. All entries are returned at once.
        List<CutInfo> resultList = UCropMulti.getOutput(result);
        for (CutInfo cutInfo : resultList) {
            LocalMedia media = new LocalMedia();
            String pictureType = MediaXMimeType.createImageType(cutInfo.getPath());
            media.setCut(true);
            media.setPath(cutInfo.getCutPath());
            media.setPictureType(pictureType);
            selectedImageInfoList.add(media);
        }
        returnValueAndQuit();
    }

    /**
     * handle the crop result
     */
    private void handleCropResult(@NonNull Intent result) {
        // Only the cropped file's path is recorded, without the cut flag or picture type the
        // multi-crop handler sets.
        final Uri resultUri = UCrop.getOutput(result);
        String cutPath = resultUri.getPath();
        LocalMedia media = new LocalMedia();
        media.setPath(cutPath);
        selectedImageInfoList.add(media);
        returnValueAndQuit();
    }

    @Override
    public void onCameraCaptured(byte[] data) {
        // The camera preview is started again before saving, so the next shot can be framed while
        // SavePic writes this one.
        mSurfaceView.startRecapturePreview();
        MediaXSelectionConfig.getInstance();
        // Each capture gets a new file under outputCameraPath. imgPath is kept on the activity
        // because onPostExecute passes it to preview or crop.
        imgPath = PictureFileUtils.createCameraFile(this, 1, outputCameraPath).getAbsolutePath();
        new SavePic(data, imgPath).execute();

    }

    /**
     * 保存图片线程
     */
    public class SavePic extends AsyncTask<String, Void, String> {
        /**
         * Captured image bytes. They are dropped in onPostExecute once handled or when the save
         * fails.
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
                // Runs on a worker thread and returns the path on success or null when writing
                // throws IOException. onPostExecute treats null as a dropped shot.
                BaseImageUtil.saveByteArrayToFile(imagePath, data);
                return imagePath;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissLoading();
            // Cleared before the null check, so a failed save still unlocks the shutter and
            // confirm button.
            isSaving = false;
            if (result == null) {
                this.data = null;
                return;
            }
            // With crop or preview on, the photo is added to the list later by the crop result
            // handlers instead.
            if (!isCrop && !isPreview) {
                LocalMedia media = new LocalMedia();
                media.setPath(imagePath);
                selectedImageInfoList.add(media);
            }
            // Counts each successful save. For example, after the third, the confirm label reads
            // 确定(3).
            picSize++;
            quit.setText("确定(" + picSize + ")");
            this.data = null;
            if (isPreview) {
                CropUtil.startPreview(CameraCaptureActivity.this, imgPath);
                return;
            }
            if (isCrop) {
                // Each crop starts from zero, so the count shown no longer matters once cropping
                // takes over.
                picSize = 0;
                // Ratios are non-zero here when params were given. When settings came from the
                // config singleton, they stay 0, and the singleton's values are kept.
                if (ratioX != 0) {
                    config.aspect_ratio_x = ratioX;
                }
                if (ratioY != 0) {
                    config.aspect_ratio_y =ratioY;
                }

                CropUtil.startCrop(CameraCaptureActivity.this, imgPath);
                return;
            }
            //只有一张的是出去，1.裁剪的情况。2.1张的情况。并且预览关闭。并且裁剪关闭的情况，所以要区分开来。
            if (countLimit == 1) {
                // With a larger limit the screen stays open for more shots, and the user finishes
                // through confirm.
                returnValueAndQuit();
            }
        }

        public ProgressDialog showLoading(Context context, String msg) {
            // Reuses a dialog already on screen, so overlapping saves do not stack dialogs.
            if (progressDialog != null && progressDialog.isShowing()) {
                return progressDialog;
            }
            progressDialog = ProgressDialog.show(context, "", msg, true, false);
            // Back cancels the dialog, but touching outside it does not.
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
            // Nulled so the next showLoading builds a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onAutoFocus(boolean success) {
        // 自动聚焦后，清空聚焦动画
        focusFrameContainer.removeAllViews();
    }

    @Override
    public void onConnectCameraFailed() {
        // A camera start failure ends the screen with no broadcast and no result set.
        Toast.makeText(context, "启动相机失败，请重试", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to beforeGoBack. Other keys return false without calling
        // super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                beforeGoBack();
                return true;
        }
        return false;
    }

    private void beforeGoBack() {
        // Photos already in the list need confirmation to discard. The list is cleared before the
        // broadcast, so the listener receives an empty result.
        if (selectedImageInfoList.size() > 0) {
            XAlert.create(context).setPositiveStyle("要放弃拍摄的内容吗？", null, "取消", "放弃", new XAlertCallback() {
                @Override
                public void onLeftButtonClick() {
                }

                @Override
                public void onRightButtonClick(String... args) {
                    selectedImageInfoList.clear();
                    sendSelectDoneEvent();
                    CameraCaptureActivity.this.finish();
                }
            }).setTouchOutside(true).setCancellable(true)
                    .show();
        } else {
            // Nothing taken, so the broadcast goes out with the empty list and the screen closes
            // at once.
            sendSelectDoneEvent();
            this.finish();
        }
    }

    /**
     * listener方向改变监听
     */
    private class OrientationListener extends OrientationEventListener {

        /**
         * 正顺时针方向为正0度
         */
        final int ROTATION_O = 1;
        /**
         * 90度
         */
        final int ROTATION_90 = 2;
        /**
         * 180度
         */
        final int ROTATION_180 = 3;
        /**
         * 270度
         */
        final int ROTATION_270 = 4;

        /**
         * Receives device angles in degrees and maps them onto the four rotation codes read by the
         * shutter handler, animating the buttons on sideways changes.
         */
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            //orientation：0~360
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            // 要播放的旋转动画，-1表示不播放
            int oldRotation = -1;
            // 0-35、325-360 视为默认方向
            if ((orientation >= 35 && orientation <= 325) || rotation == ROTATION_O) {
                //倒立
                if (orientation > 145 && orientation < 215 && rotation != ROTATION_180) {
                    if (rotation == ROTATION_90) {//原本是90度,要变成180度，顺时针转90度
                        oldRotation = R.anim.clockwise_reverse;
                    } else if (rotation == ROTATION_270) {//原本是270度,要变成180度,逆时针转90度。
                        oldRotation = R.anim.anti_clockwise_reverse;
                    }
                    // Entering 180 from the upright state leaves oldRotation at -1, so that change
                    // plays no animation.
                    rotation = ROTATION_180;
                }
                //向右侧水平
                else if (orientation > 55 && orientation < 125 && rotation != ROTATION_270) {
                    // Example: a reading of 90 lies in 55 to 125 and sets ROTATION_270 with
                    // anti_clockwise, and 270 sets ROTATION_90 with clockwise. Readings between
                    // the bands, such as 40 or 130, change nothing, so the previous rotation
                    // holds.
                    rotation = ROTATION_270;
                    oldRotation = R.anim.anti_clockwise;
                }
                //向左水平
                else if (orientation > 235 && orientation < 305 && rotation != ROTATION_90) {
                    rotation = ROTATION_90;
                    oldRotation = R.anim.clockwise;
                }
            } else {//默认方向不倒立
                // Reached only when the reading is within 35 degrees of 0 and rotation is not
                // already upright. Leaving 180 this way also plays no animation.
                if (rotation == ROTATION_90) {//原本是90度,要变成默认方向，逆时针转90度。
                    oldRotation = R.anim.clockwise_reverse;
                } else if (rotation == ROTATION_270) {//原本是270度,要变成默认方向,顺时针转90度。
                    oldRotation = R.anim.anti_clockwise_reverse;
                }
                rotation = ROTATION_O;
            }
            startAnim(oldRotation);

        }

        private void startAnim(int oldRotation) {
            // -1 means no animated change for this reading.
            if (oldRotation < 0) {
                return;
            }
            // loadAnimation is called once per view, so each control runs its own Animation
            // instance.
            camera_img.startAnimation(AnimationUtils.loadAnimation(CameraCaptureActivity.this, oldRotation));
            cancelButton.startAnimation(AnimationUtils.loadAnimation(CameraCaptureActivity.this, oldRotation));
            cameraChangeButton.startAnimation(AnimationUtils.loadAnimation(CameraCaptureActivity.this, oldRotation));
            flashButton.startAnimation(AnimationUtils.loadAnimation(CameraCaptureActivity.this, oldRotation));
            quit.startAnimation(AnimationUtils.loadAnimation(CameraCaptureActivity.this, oldRotation));
        }
    }


}
