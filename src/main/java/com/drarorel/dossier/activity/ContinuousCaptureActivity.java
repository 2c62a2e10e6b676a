/*
 * Runs a full-screen camera that takes a series of photos and turns them into attachments of a
 * medical record. Each shutter press asks DossierSurfaceView for a picture rotated to match the
 * device orientation that OrientationListener tracks. The bytes come back through
 * onCameraCaptured, and SavePictureTask writes them to a file, then appends the file name and the
 * OCR switch state to two parallel lists. On confirm, save() picks the record and event ids from
 * the launch source, and SaveCameraImageTask creates a thumbnail and an attachment row for each
 * listed file, updates the timeline, and then either returns a result or opens the record detail
 * screen. The isSavingImage flag keeps capture and confirm from overlapping a file write, and the
 * OCR switch, which needs login, network and server permission, sets the OCR type stored with
 * photos saved afterwards.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.MyDrawRectView;
import com.drarorel.dossier.views.ocrview.OcrCameraView;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.DossierSurfaceView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * 连拍界面
 *
 */
public class ContinuousCaptureActivity extends BaseActivity implements DossierSurfaceView.OnCameraStatusListener {

    private Context context;
    /**
     * Upper bound on photos per session. The "limit" intent extra replaces this default of 20 in
     * initData, and once savedImages reaches the bound the shutter calls showWarning instead of
     * capturing.
     */
    private int maxPicturesCount = 20;
    @BindView(R.id.affix_camera_rl)
    RelativeLayout rootView;
    @BindView(R.id.mSurfaceView)
    DossierSurfaceView surfaceView;
    @BindView(R.id.ocr_off)
    ImageView ocrSwitch;
    @BindView(R.id.camera_btn)
    Button cameraButton;
    @BindView(R.id.flash_status)
    Button flashButton;
    @BindView(R.id.quit)
    TextView saveButton;
    @BindView(R.id.cancel_parent)
    TextView cancelButton;
    @BindView(R.id.ll_groupmanage_index)
    LinearLayout focusView;

    /**
     * 当前屏幕方向（1~4）
     */
    private int rotation;
    /**
     * 拍摄最新一张照片时的屏幕方向
     */
    private int captureRotation;

    /**
     * Values compared against the "source" extra. The list value reuses the record uid from the
     * intent with a new event uid. The camera-index value creates both ids and passes
     * create_action to the detail screen. Any other value, or none, reuses both ids from the
     * intent and returns them as the result.
     */
    private static final String CAPTURE_EVENT_SOURCE_LIST = "病历列表";
    public static final String CAPTURE_EVENT_INDEX_CAMERA = "拍照建病历";
    public static final String CAPTURE_EVENT_SOURCE_ATTACHMENT = "附件";
    public static final String KEY_CAPTURE_EVENT_SOURCE = "source";

    private String source;
    /**
     * uid, event_uid and flag are static, so every instance of this activity shares them. save()
     * must assign uid and event_uid before SaveCameraImageTask reads them in the background.
     */
    private static String uid = "";
    private static String event_uid = "";
    /**
     * Read from the "flag" intent extra and passed unchanged to updateChart_Timeline after the
     * attachments are written.
     */
    private static String flag;
    private MedicalRecordRepositories helper;

    /**
     * File names of written photos in capture order. savedImagesOCRStatus holds the OCR switch
     * value (0 or 1) at the same index, and SaveCameraImageTask clears both lists only after it
     * has finished.
     */
    private List<String> savedImages = new ArrayList<>();
    private List<Integer> savedImagesOCRStatus = new ArrayList<>();

    private OrientationListener orientationListener;
    /**
     * Set from a shutter press until SavePictureTask's onPostExecute. While it is set, both the
     * shutter and confirm ignore clicks, so confirm cannot start before the pending file name is
     * added to savedImages.
     */
    private boolean isSavingImage;
    //OCR开关默认关
    private int ocrSwitchStatus = 0;
    private Toast toast;
    /**
     * Position in the FLASH_OFF, FLASH_AUTO, FLASH_ON cycle. It starts at 0, which matches the
     * FLASH_OFF that initData sets on the surface view.
     */
    private int flashStatus;
    private static final int FLASH_OFF = 0;
    private static final int FLASH_AUTO = 1;
    private static final int FLASH_ON = 2;


    /**
     * Emits the single Boolean returned by HttpServese.applyOcrPermission and then completes. The
     * call runs at subscription on the subscribing thread unless a scheduler is applied, so the
     * callers here compose RxUtils.applySchedulers first. Nothing is emitted if the subscriber has
     * already unsubscribed.
     */
    public static Observable<Boolean> getOcrPermissionObservable(){
        return Observable.create(subscriber -> {
            if (subscriber.isUnsubscribed()) {
                return;
            }

            subscriber.onNext(HttpServese.applyOcrPermission());
            subscriber.onCompleted();
        });
    }

    /**
     * Follows the same pattern as getOcrPermissionObservable, but emits whether the user already
     * holds OCR permission, via HttpServese.getOcrPermissionStatus.
     */
    public static Observable<Boolean> getOcrStatusObservable(){
        return Observable.create(subscriber -> {
            if (subscriber.isUnsubscribed()) {
                return;
            }

            subscriber.onNext(HttpServese.getOcrPermissionStatus());
            subscriber.onCompleted();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated only after camera permission is granted, so the views, listeners
        // and orientationListener stay null until initPage runs. On denial the activity finishes
        // with RESULT_CANCELED without ever setting a content view.
        PermissionUtils.checkCameraPermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                initPage();
            }

            @Override
            public void onDenied() {
                ToastWrapper.showText(R.string.xsl_permission_camera_capture_denied);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void initPage() {
        setContentView(R.layout.affix_camera);
        // ButterKnife.bind must follow setContentView so that the @BindView fields find their
        // views, which initData and initListeners then use.
        ButterKnife.bind(this);
        context = this;

        initData();
        initListeners();
        // Enabled here as well, because if the permission answer arrives after onStart, onStart
        // found orientationListener still null and skipped it.
        orientationListener.enable();
    }

    private void initOcrGuideView() {
        // Runs on every window focus gain. When the first-in preference is set, it shows the guide
        // popup and clears the preference. Later calls only refresh the switch image to match
        // ocrSwitchStatus.
        if (MySharedPreferences.isOcrFirstIn()) {
            addGuideView(context);
            MySharedPreferences.closeOcrGuide();
        } else {
            if (isOcrOpen()) {
                ocrSwitch.setBackgroundResource(R.drawable.btn_ocr_on);
            } else {
                ocrSwitch.setBackgroundResource(R.drawable.btn_ocr_off);
            }
        }
    }

    private boolean isOcrOpen() {
        return 1 == ocrSwitchStatus;
    }

    private void initData() {
        helper = MedicalRecordRepositories.getInstance();
        flag = getIntent().getStringExtra("flag");
        source = getIntent().getStringExtra(KEY_CAPTURE_EVENT_SOURCE);
        // Missing extras fall back: "limit" keeps the current maximum, while flag and source
        // become null. SaveCameraImageTask treats a null source as a plain result return.
        maxPicturesCount = getIntent().getIntExtra("limit", maxPicturesCount);
        surfaceView.setFlashStatus(FLASH_OFF);
        orientationListener = new OrientationListener(this);
    }

    private void initListeners() {
        surfaceView.setOnCameraStatusListener(this);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSavingImage) {
                    return;
                }

                // The orientation is captured at press time so that later sensor updates cannot
                // change the rotation of this picture.
                captureRotation = rotation;

                if (savedImages.size() < maxPicturesCount) {
                    isSavingImage = true;
                    int degrees = 90;
                    // Maps the 1-4 rotation code to the degrees passed to takePicture: 1 gives 90,
                    // 2 gives 0, 3 gives 270 and 4 gives 180. Before the first orientation event
                    // rotation is still 0, so the default of 90 applies.
                    switch (captureRotation) {
                        case 1:
                            degrees = 90;
                            break;
                        case 2:
                            degrees = 0;
                            break;
                        case 3:
                            degrees = 270;
                            break;
                        case 4:
                            degrees = 180;
                            break;
                    }
                    surfaceView.takePicture(degrees);
                } else {
                    // At the limit no picture is taken and isSavingImage stays false. The warning
                    // dialog offers to save the photos already captured.
                    showWarning();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSavingImage) {
                    return;
                }
                save();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        focusView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A tap counts only between the R.dimen.browse_musicpp_h value and the screen
                    // height minus the R.dimen.remind_nav_default_marginLeft value.
                    // Util.getDisplayMetrics returns a comma-separated string whose second field
                    // is parsed as the height. With values of 100, 2000 and 300, only y strictly
                    // between 100 and 1700 draws a focus box and starts autoFocus.
                    int statusHeight = (int) getResources().getDimension(R.dimen.browse_musicpp_h);
                    int bottomHeight = (int) getResources().getDimension(R.dimen.remind_nav_default_marginLeft);
                    float screenHeight = Float.parseFloat(Util.getDisplayMetrics(context).split(",")[1]);

                    if (event.getY() > statusHeight && event.getY() < ((screenHeight - bottomHeight))) {
                        MyDrawRectView focusImageView = new MyDrawRectView(context, event.getX(), event.getY());
                        // The focus rectangle stays inside focusView until onAutoFocus removes all
                        // of its children.
                        focusView.addView(focusImageView);
                        surfaceView.autoFocus();
                    }
                }
                // Returning true consumes every touch, including moves, ups and taps outside the
                // band.
                return true;
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch reads the state before it advances: off switches to auto, auto to on,
                // and on back to off. (flashStatus + 1) % 3 then moves the index, so 2 becomes 3 %
                // 3 = 0.
                if (flashStatus == FLASH_OFF) {
                    flashButton.setBackgroundResource(R.drawable.flash_btn_on);
                    surfaceView.setFlashStatus(FLASH_AUTO);
                } else if (flashStatus == FLASH_AUTO) {
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_light);
                    surfaceView.setFlashStatus(FLASH_ON);
                } else if (flashStatus == FLASH_ON) {
                    flashButton.setBackgroundResource(R.drawable.flash_btn_off);
                    surfaceView.setFlashStatus(FLASH_OFF);
                }
                flashStatus = (flashStatus + 1) % 3;
            }
        });

        ocrSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked first, so even turning OCR off requires a logged-in user.
                if (!UserSystemUtil.hasUserLogin()){
                    //未登录，引导登录
                    UserSystemUtil.showLoginDialog(ContinuousCaptureActivity.this);
                    return;
                }

                if (isOcrOpen()) {
                    closeOcr();
                } else {
                    // Only turning OCR on needs the network, because it asks the server for the
                    // permission status. Turning it off is purely local.
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastWrapper.showText(R.string.check_net_toast_failed);
                        return;
                    }

                    MedChartDataAnalyzer.trackClick("拍照页", "打开OCR");
                    //判断是否有ocr权限
                    getOcrStatusObservable().compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean value) {
                            // Without permission, the guide popup is shown and its button starts
                            // the apply request. addGuideView has already created ocrGuideView at
                            // this point, so setBtnListener is not called on null.
                            if (!value) {
                                //无权限弹出引导，点击申请权限
                                addGuideView(context);
                                ocrGuideView.setBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MedChartDataAnalyzer.trackClick("申请深度识别权限页", "申请深度识别");
                                        //获取ocr权限
                                        getOcrPermissionObservable().compose(RxUtils.<Boolean>applySchedulers()).subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean success) {
                                                // On success, OCR is switched on for photos saved
                                                // from now on, the first-in guide flag is cleared
                                                // and the popup is dismissed. On failure only a
                                                // toast is shown and the switch stays off.
                                                if (success) {
                                                    ToastWrapper.showText(context.getString(R.string.apply_ocr_permission_success));
                                                    openOcr();
                                                    MySharedPreferences.closeOcrGuide();
                                                    removeOcrGuideView();
                                                } else {
                                                    ToastWrapper.showText(context.getString(R.string.apply_ocr_permission_faile));
                                                }
                                            }
                                        }, EmptyErrorHandler.getEmptyErrorHandler());
                                    }
                                });
                            } else {
                                //有权限，直接打开
                                openOcr();
                            }
                        }
                    }, EmptyErrorHandler.getEmptyErrorHandler());
                }
            }
        });

        orientationListener = new OrientationListener(this);
    }

    //屏幕方向监听器
    private class OrientationListener extends OrientationEventListener {

        /**
         * Codes stored in the activity's rotation field: 1 is upright, 2 is turned clockwise, 3 is
         * upside down and 4 is turned counter-clockwise, as the ranges and animations below show.
         */
        final int ROTATION_O = 1;
        final int ROTATION_90 = 2;
        final int ROTATION_180 = 3;
        final int ROTATION_270 = 4;

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int animID = -1;
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            if (((orientation >= 35 && orientation <= 325) || (rotation == ROTATION_O))) {
                // A jump straight from code 1 to upside down changes the code but leaves animID at
                // -1, so no animation plays.
                if (orientation > 145 && orientation < 215 && rotation != ROTATION_180) {
                    if (rotation == ROTATION_90)
                        animID = R.anim.clockwise_reverse;
                    else if (rotation == ROTATION_270)
                        animID = R.anim.anti_clockwise_reverse;
                    rotation = ROTATION_180;
                } else if (orientation > 55 && orientation < 125 && rotation != ROTATION_270) {
                    //逆时针旋转,即正方向(正方向为竖屏状态)向左旋转
                    rotation = ROTATION_270;
                    animID = R.anim.anti_clockwise;
                } else if (orientation > 235 && orientation < 305 && rotation != ROTATION_90) {
                    //顺时针旋转，正方向向右旋转
                    rotation = ROTATION_90;
                    animID = R.anim.clockwise;
                }
            } else {
                if (rotation == ROTATION_90)
                    animID = R.anim.clockwise_reverse;
                else if (rotation == ROTATION_270)
                    animID = R.anim.anti_clockwise_reverse;
                rotation = ROTATION_O;
            }

            // startAnim ignores -1, which covers unchanged codes and the jump from 1 to upside
            // down.
            startAnim(animID);
        }

        private void startAnim(int animID) {
            if (animID < 0) return;

            // Each control gets its own Animation instance loaded from the same resource.
            cameraButton.startAnimation(AnimationUtils.loadAnimation(ContinuousCaptureActivity.this, animID));
            cancelButton.startAnimation(AnimationUtils.loadAnimation(ContinuousCaptureActivity.this, animID));
            saveButton.startAnimation(AnimationUtils.loadAnimation(ContinuousCaptureActivity.this, animID));
            ocrSwitch.startAnimation(AnimationUtils.loadAnimation(ContinuousCaptureActivity.this, animID));
            flashButton.startAnimation(AnimationUtils.loadAnimation(ContinuousCaptureActivity.this, animID));
        }

    }


    /**
     * 超过可添加的图片数量上限 提示用户
     */
    private void showWarning() {
        // The message is max_photo_num formatted with the limit, for example 20. The OK callback
        // saves the photos already taken, and the cancel callback does nothing, leaving the user
        // on the camera.
        DialogUtil.showCommonDialog(context, String.format(getString(R.string.max_photo_num), maxPicturesCount),
                getString(R.string.take_more_photo),
                getString(R.string.common_cancel),
                getString(R.string.common_save),
                new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        save();
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                }
        );
    }


    /**
     * 保存拍摄的照片
     */
    public class SavePictureTask extends AsyncTask<byte[], String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(ContinuousCaptureActivity.this, StringUtils.EMPTY_STRING, getString(R.string.camera_image_saving));
        }

        @Override
        protected String doInBackground(byte[]... data) {
            String imageName = ImageUtil.getImageFileName();
            try {
                ImageUtil.saveByteArrayToFile(imageName, data[0]);
                data[0] = null;
                savedImages.add(imageName);
                savedImagesOCRStatus.add(ocrSwitchStatus);
                return imageName;
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(final String savedFilePath) {
            ProgressDialogWrapper.dismissLoading();

            // isSavingImage is cleared on both paths, so the shutter works again after a failed
            // write.
            if (StringUtils.isBlank(savedFilePath)) {
                isSavingImage = false;
                ToastWrapper.showText(getString(R.string.add_file_failed));
            } else {
                if (saveButton != null) {
                    // Shows the running count, so after the third photo the label reads 确定(3).
                    saveButton.setText("确定(" + savedImages.size() + ")");
                }

                isSavingImage = false;

                // The copy to the album is queued only when the stored preference asks for it. The
                // attachments are built from the path kept in savedImages.
                if (AppUseStateShareService.getInstance().getSavePhotoAlbum()) {
                    ImageUtil.enqueueCopyToAlbumTask(savedFilePath);
                }
            }
        }
    }


    public class SaveCameraImageTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showDialog(ContinuousCaptureActivity.this, StringUtils.EMPTY_STRING, getString(R.string.camera_image_processing));
        }

        @Override
        protected String doInBackground(String... params) {
            // Null entries and files that no longer exist are skipped, so fewer attachments than
            // savedImages.size() can be created.
            for (int i = 0; i < savedImages.size(); i++) {
                final String path = savedImages.get(i);
                if (path != null && !FileUtils.notExists(path)) {
                    final String fileName = FileUtils.getFileName(path);
                    // The thumbnail path is the record directory plus "c_" and the source file
                    // name, so a.jpg becomes <dir>/c_a.jpg, generated with 180 by 180 as its size
                    // arguments.
                    String localThumbPath = IOUtils.getExternalDirForRecord().toString() + "/c_" + fileName;
                    ImageUtil.generateThumbnail(localThumbPath, path, 180, 180);

                    MedicalRecord_Affix affix = MedicalRecord_Affix.createDefaultMedicalRecord_Affix();
                    // The attachment belongs to the record uid chosen in save(), and the user id
                    // is looked up from that record through MedicalRecordDao.
                    affix.setUserid(MedicalRecordDao.getInstance().findUserId(uid));
                    affix.setMedicalrecorduid(uid);
                    affix.setUid(SystemUtils.generateUUID());
                    affix.setFilepath(ImageUtil.localToServerRename(path));
                    affix.setFilesize("" + FileUtils.getFileSize(path));
                    affix.setFiletype("image");
                    affix.setEditstatus("12");
                    // Falls back to the current switch value when no stored status exists at index
                    // i. Because SavePictureTask appends to both lists together, the stored value
                    // is normally used.
                    int ocr = ocrSwitchStatus;
                    if (savedImagesOCRStatus.size() > i) {
                        ocr = savedImagesOCRStatus.get(i);
                    }
                    affix.setOcrType(ocr);
                    helper.saveAttachmentInfo(affix, event_uid);
                }
            }
            // Called once after the loop, even if every file was skipped, with the event uid, the
            // record uid and the flag extra.
            helper.updateChart_Timeline(event_uid, uid, flag);
            return "";
        }


        protected void onPostExecute(final String result) {
            // A null source returns uid and event_uid to the caller. The list and camera-index
            // sources open the record detail screen without setting a result, and any other source
            // returns the ids the same way as null does.
            if (source == null) {
                Intent mintent = new Intent();
                mintent.putExtra("uid", uid);
                mintent.putExtra("event_uid", event_uid);
                setResult(Activity.RESULT_OK, mintent);
            } else {
                if (source.equals(CAPTURE_EVENT_SOURCE_LIST)) {
                    Intent intent = new Intent();
                    intent.setClass(context, MedicalRecordDetailActivity.class);
                    intent.putExtra("setDefaultTag", getIntent().getStringArrayExtra("setDefaultTag"));
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                } else if (CAPTURE_EVENT_INDEX_CAMERA.equals(source)) {
                    Intent intent = new Intent();
                    intent.setClass(context, MedicalRecordDetailActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("setDefaultTag", getIntent().getStringArrayExtra("setDefaultTag"));
                    intent.putExtra("create_action", CAPTURE_EVENT_INDEX_CAMERA);
                    context.startActivity(intent);
                } else {
                    Intent mintent = new Intent();
                    mintent.putExtra("uid", uid);
                    mintent.putExtra("event_uid", event_uid);
                    setResult(Activity.RESULT_OK, mintent);
                }
            }
            savedImages.clear();
            savedImagesOCRStatus.clear();

            // The processing dialog from onPreExecute is dismissed only after routing, and finish
            // closes the camera in every branch.
            ProgressDialogWrapper.dismissLoading();
            finish();
        }
    }

    @Override
    public void onCameraCaptured(byte[] data) {
        // The preview restarts before the file write, so the camera is live again while
        // SavePictureTask runs.
        surfaceView.startRecapturePreview();
        new SavePictureTask().execute(data);
    }

    @Override
    public void onAutoFocus(boolean success) {
        // Removes the focus rectangles added by the touch listener, whether or not focusing
        // succeeded.
        focusView.removeAllViews();
    }

    @Override
    public void onConnectCameraFailed() {
        ToastWrapper.showText(getString(R.string.init_camera_fail));
        finish();
    }

    private void save() {
        // With no photos, confirm does nothing.
        if (savedImages.isEmpty()) return;
        // For the list source, a new event is added to the record passed in "uid". For the
        // camera-index source, a new record and a new event are both created. Otherwise both ids
        // come from the intent and are null if those extras are absent.
        if (CAPTURE_EVENT_SOURCE_LIST.equals(source)) {
            uid = getIntent().getStringExtra("uid");
            event_uid = SystemUtils.generateUUID();
        } else if (CAPTURE_EVENT_INDEX_CAMERA.equals(source)) {
            uid = SystemUtils.generateUUID();
            event_uid = SystemUtils.generateUUID();
        } else {
            uid = getIntent().getStringExtra("uid");
            event_uid = getIntent().getStringExtra("event_uid");
        }

        new SaveCameraImageTask().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack, so abandoning captured photos needs confirmation. Other keys
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return false;
        }
    }

    private void goBack() {
        // With nothing captured, the activity cancels at once. Otherwise the dialog's OK callback
        // cancels and finishes, and its cancel callback keeps the camera open.
        if (savedImages.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            DialogUtil.showCommonDialog(context, "", getString(R.string.give_up_photo),
                    getString(R.string.common_cancel),
                    XSLApplicationLike.getInstance().getString(R.string.common_give_up), new CommonDialogCallback() {
                        @Override
                        public void onOKButtonClick() {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onCancelButtonClick() {

                        }
                    });
        }
    }

    //ocr
    private OcrCameraView ocrGuideView;
    private PopupWindow popupWindow;

    private void addGuideView(Context context) {

        // ocrGuideView and popupWindow are created on first use and reused by later calls. The
        // guide's dismiss listener routes through removeOcrGuideView.
        if (ocrGuideView == null) {
            ocrGuideView = new OcrCameraView(context);
            ocrGuideView.setDismissListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeOcrGuideView();
                }
            });
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(ocrGuideView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(false);
            // 设置弹出窗体可获取焦点
            popupWindow.setFocusable(true);

            popupWindow.update();
            // Every dismissal restores the window alpha to 1 after it was lowered to 0.7 for
            // showing.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override

                public void onDismiss() {

                    WindowManager.LayoutParams lp = getWindow().getAttributes();

                    lp.alpha = 1f;

                    getWindow().setAttributes(lp);

                }

            });

        }
        // Showing is skipped while the popup is visible, so repeated calls neither stack popups
        // nor dim the window twice.
        if (!popupWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            popupWindow.showAtLocation(rootView, Gravity.FILL_HORIZONTAL
                    | Gravity.FILL_VERTICAL, 0, 0);
        }
    }

    private void removeOcrGuideView() {
        // Does nothing if the popup was never created or is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Changes only the current value. Photos already saved keep the status recorded for them in
     * savedImagesOCRStatus.
     */
    private void openOcr() {
        showOpenOcrToast();
        ocrSwitch.setBackgroundResource(R.drawable.btn_ocr_on);
        ocrSwitchStatus = 1;
    }

    private void showOpenOcrToast() {
        // One Toast, inflated from top_toast_layout on first use, serves both the open and the
        // close message. Each call restyles its background, text colour and text before showing
        // it.
        if (toast == null) {
            toast = new Toast(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.top_toast_layout,
                    null);
            toast.setView(view);
        }
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.top_toast_blue_background);
        // Padding is reapplied after setBackgroundResource because setting a background drawable
        // can replace the view's padding with the drawable's own.
        view.setPadding(18, 12, 18, 12);
        ((TextView) view.findViewById(R.id.message))
                .setTextColor(Color.WHITE);
        ((TextView) view.findViewById(R.id.message))
                .setText(R.string.ocr_open);

        toast.setView(view);
        toast.setGravity(Gravity.TOP, 0, 160);
        // The toast is placed 160 px below the top edge.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private void showCloseOcrToast() {
        if (toast == null) {
            toast = new Toast(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.top_toast_layout,
                    null);
            toast.setView(view);
        }
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.top_toast_white_background);
        view.setPadding(18, 12, 18, 12);
        ((TextView) view.findViewById(R.id.message))
                .setTextColor(Color.BLACK);
        ((TextView) view.findViewById(R.id.message))
                .setText(R.string.ocr_close);

        toast.setView(view);
        toast.setGravity(Gravity.TOP, 0, 160);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Mirrors openOcr: it sets ocrSwitchStatus to 0, shows the white-background toast and switches
     * the image to off.
     */
    private void closeOcr() {
        showCloseOcrToast();
        ocrSwitch.setBackgroundResource(R.drawable.btn_ocr_off);
        ocrSwitchStatus = 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Deferred to focus gain so that the guide popup is shown only once the activity window is
        // attached. Focus also returns after dialogs and the popup close, so this runs many times.
        if (hasFocus) {
            initOcrGuideView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //添加重力感应监听函数
        if (orientationListener != null) {
            // orientationListener stays null until initPage runs after camera permission, hence
            // the check.
            orientationListener.enable();
        }
    }

    @Override
    protected void onStop() {
        //停止前取消重力感应监听函数
        if (orientationListener != null) {
            // Sensor updates stop while the activity is not visible, and onStart enables them
            // again.
            orientationListener.disable();
        }
        super.onStop();
    }
}
