/*
 * Runs the screen where a doctor views and edits a personal home page: avatar, basic info, skill,
 * profile and clinic visit times, plus an HTML preview. All page data lives in the shared `info`
 * object. It is filled from the shared-preferences cache, the server, or user-system values, then
 * changed by results from edit screens that come back through onActivityResult by request code.
 * Visit-time lists are flattened into a text field on the personal info. The whole object is
 * written back to the cache as JSON and saved and restored across activity recreation.
 */
package com.drarorel.dossier.followup.personalsite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.VisitsTime;
import com.drarorel.dossier.followup.manage.VisitsTimeActivity;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.usercenter.UserSystem;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mediaX.takePhoto.CameraCaptureActivity;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description: 个人主页，含编辑模块
 */
public class FollowupPersonalSiteActivity extends BaseActivity {
    /**
     * Bundle key for the photo file path, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    public static final String IMAGE_FILE_PATH = "FilePath";
    public static final String CROPPED_IMAGE_FILE_PATH = "CroppedFilePath";
    /**
     * Request codes 1 to 3 for the camera, gallery and system-crop results. They differ from the
     * 100–103 edit codes and from the MediaX code 188, so one switch in onActivityResult can route
     * every result.
     */
    private static final int PHOTO_REQUEST_TAKE_PHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Local asset page that FollowupPersonalSiteWebView loads; the personal info JSON is passed to
     * it as data.
     */
    public static final String PERSONAL_SITE_TEMPLATE = "file:///android_asset/personal_site/PersonalPage.html";

    public static final String PERSON_INFO = "personInfo";
    /**
     * Request codes passed to the edit screens; each one selects which field of `info` the
     * returned result updates.
     */
    public static final int REQUEST_CODE_PROFILE_EDIT = 101;
    public static final int REQUEST_CODE_SKILL_EDIT = 100;
    public static final int REQUEST_CODE_VISIT_TIME = 103;
    public static final int REQUEST_CODE_BASIC_INFO = 102;
    public static final String TITLE_SKILL = "擅长";
    public static final String TITLE_PROFILE = "简介";

    private ImageView headImage;
    private ImageView changeImageEntry;
    private ImageView editBasicInfoEntry;
    private RelativeLayout skill;
    private RelativeLayout profile;
    private RelativeLayout visitTime;
    private TextView preview;
    private LinearLayout goBack;
    private View center_view;
    private XSLImageDisplayOptions options;
    private TextView basicInfo;
    /**
     * Set only while the photo-operations popup exists; onBackPressed checks it for null before
     * using it.
     */
    PopupWindow popupWindow;
    /**
     * Starts as an empty instance and is replaced by loadCachedData, by the restored bundle, or in
     * parts by updateValues; most methods dereference it without a null check.
     */
    private FollowupPersonalSiteInfo info = FollowupPersonalSiteInfo.newInstance();
    //拍照保存原图
    private File file = new File(ImageUtil.getImageFileName());
    //裁去后的图片
    private File croppedFile;

    /**
     * Starts the screen with a plain intent and no request code, so nothing is returned to the
     * caller.
     */
    public static void go(final Context context) {
        context.startActivity(new Intent(context, FollowupPersonalSiteActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_personal_site);
        initView();
        initImageLoaderOptions();
        // On recreation the saved `info` is restored in onRestoreInstanceState, which runs after
        // onCreate, so loading data here as well would start a needless request.
        if (savedInstanceState == null) {
            initData();
        }
        initListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from another screen, so the name and the
        // title/organization/department lines are read again from the user system.
        refreshViews();
    }

    private void selectAvatar() {
        // Opens the MediaX picker with a 1:1 crop and free-style crop off, so the avatar is always
        // square; the camera is offered too, and the pick comes back under code 188.
        MediaX.create(this)
                .openGallery(MediaXMimeType.ofImage())
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(false)
                .isZoomAnim(true)
                .enableCrop(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .minimumCompressSize(100)
                .isCamera(true)
                .forResult(188);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the current `info` and views stay as they
        // are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Profile and skill text come back in the CONTENT extra and only update `info`;
                // the views are not refreshed here.
                case REQUEST_CODE_PROFILE_EDIT:
                    info.getPersonalInfo().setProfile(data.getStringExtra("CONTENT"));
                    break;
                case REQUEST_CODE_SKILL_EDIT:
                    info.getPersonalInfo().setSkill(data.getStringExtra("CONTENT"));
                    break;
                case REQUEST_CODE_BASIC_INFO:
                    updateInfo(data);
                    break;
                case REQUEST_CODE_VISIT_TIME:
                    updateVisitTime(data);
                    break;
                case PHOTO_REQUEST_TAKE_PHOTO:
                    // The camera screen returns a list of LocalMedia under the "path" extra; only
                    // the first entry is used, and it is turned into a shareable URI before being
                    // sent to the crop step.
                    List<LocalMedia> images = (List<LocalMedia>) data.getSerializableExtra("path");
                    if (images != null && images.size() > 0) {
                        String imagePath = images.get(0).getPath();
                        startPhotoZoom(FileUtils.getShareUri(new File(imagePath)));
                    }
                    break;
                case PHOTO_REQUEST_GALLERY:
                    if (data != null) {
                        startPhotoZoom(data.getData());
                    }
                    break;
                // The crop output has already been written to croppedFile, set in startPhotoZoom;
                // the intent is only checked for null before the file is read.
                case PHOTO_REQUEST_CUT:
                    if (data != null) {
                        setPicToView();
                    }
                    break;
                case 188:   //MediaX选择图片
                    // The first selected item's display path becomes croppedFile, and setPicToView
                    // then checks that the file is non-empty before showing it.
                    List<LocalMedia> selectList = MediaX.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        croppedFile = new File(selectList.get(0).getDisplayPath());
                        setPicToView();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(IMAGE_FILE_PATH, file.getPath());
        // A missing cropped file is saved as an empty string, which onRestoreInstanceState treats
        // as absent, so croppedFile stays null.
        outState.putString(CROPPED_IMAGE_FILE_PATH, croppedFile == null ? "" : croppedFile.getPath());
        // `info` is stored as Serializable, so its nested personal info and visit-time list must
        // be serializable too.
        outState.putSerializable(PERSON_INFO, info);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String imageFilePath = savedInstanceState.getString(IMAGE_FILE_PATH);
        String croppedImageFilePath = savedInstanceState.getString(CROPPED_IMAGE_FILE_PATH);
        if (!TextUtils.isEmpty(imageFilePath)) {
            file = new File(imageFilePath);
        }
        if (!TextUtils.isEmpty(croppedImageFilePath)) {
            croppedFile = new File(croppedImageFilePath);
        }
        // After restoring, the visit-time text is rebuilt from the restored list, the views are
        // refreshed, and the state is written back to the preferences cache.
        info = (FollowupPersonalSiteInfo) savedInstanceState.getSerializable(PERSON_INFO);
        if (info != null) {
            initVisitTime(info.getVisitTime());
            refreshViews();
            cachePersonalInfo();
        }
    }

    private void initImageLoaderOptions() {
        // The default banner shows both while the avatar loads and when loading fails; images are
        // also cached in memory.
        options = new XSLImageDisplayOptions.Builder().
                showImageOnLoading(R.drawable.default_banner).
                showImageOnFail(R.drawable.default_banner).
                cacheInMemory(true).
                build();
    }

    @SuppressWarnings("unchecked")
    private void updateVisitTime(final Intent data) {
        // A null or empty list from the visit-time screen is ignored, so the previous visit times
        // and their text are kept.
        List<VisitsTime> visitTimeList = (List<VisitsTime>) data.getSerializableExtra("VISIT_TIME");
        if (visitTimeList != null && !visitTimeList.isEmpty()) {
            initVisitTime(visitTimeList);
        }
    }

    private void updateInfo(final Intent data) {
        // Copies only name, position, title, hospital and department into the existing personal
        // info, leaving skill, profile, visit time and image fields untouched.
        FollowupPersonalSiteBasicInfo basicInfo = (FollowupPersonalSiteBasicInfo) data.getSerializableExtra("BASIC_INFO");
        if (basicInfo != null) {
            info.getPersonalInfo().setName(basicInfo.getName());
            info.getPersonalInfo().setPosition(basicInfo.getPosition());
            info.getPersonalInfo().setTitle(basicInfo.getTitle());
            info.getPersonalInfo().setHospital(basicInfo.getHospital());
            info.getPersonalInfo().setDepartment(basicInfo.getDepartment());
            refreshViews();
        }
    }

    /**
     * Cached data, if any, is shown first. When online, a server request then replaces it. When
     * offline with no cache, the page is built from user-system values plus any cached visit
     * times. When offline with a cache, only the cached copy is shown.
     */
    private void initData() {
        if (hasCachedData()) {
            loadCachedData();
            refreshViews();
        }
        if (NetworkUtils.isNetworkConnected()) {
            getPersonalSiteInfoTask();
        } else if (!hasCachedData()) {
            initSiteInfoByUserInfo();
            String visitsTimeString = MySharedPreferences.getVisitsTime();
            if (!TextUtils.isEmpty(visitsTimeString)) {
                initVisitTime(JSON.parseArray(visitsTimeString, VisitsTime.class));
            }
            refreshViews();
        }
    }

    private void loadCachedData() {
        // Replaces `info` wholesale with the JSON written by cachePersonalInfo.
        this.info = JSON.parseObject(MySharedPreferences.getPersonalSiteInfo(), FollowupPersonalSiteInfo.class);
    }

    private boolean hasCachedData() {
        // Cache presence means only that the stored string is non-empty; its content is not
        // validated here.
        return !TextUtils.isEmpty(MySharedPreferences.getPersonalSiteInfo());
    }

    /**
     * Each click handler does its own work first and then reports the click to the analytics
     * helper.
     */
    private void initListener() {
        goBack.setOnClickListener(view -> {
            FollowupPersonalSiteActivity.this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        changeImageEntry.setOnClickListener(v -> {
            selectAvatar();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        editBasicInfoEntry.setOnClickListener(view -> {
            // The user-info screen is started without a request code; changes made there show up
            // through refreshViews in onRestart, which reads the user system again.
            UserSystem.goToUserInfoManagerActivity(this);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        headImage.setOnClickListener(v -> {
            selectAvatar();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        preview.setOnClickListener(v -> {
            WebViewOptions param = new WebViewOptions();
            param.setURL(PERSONAL_SITE_TEMPLATE);
            // Before serializing for the preview, hospital, title and department in `info` are
            // overwritten with the current user-system values, so the preview and the next cache
            // write both carry them.
            info.getPersonalInfo().setHospital(UserSystem.getUserOrganizationName(this));
            info.getPersonalInfo().setTitle(UserSystem.getDoctorTitleName(this));
            info.getPersonalInfo().setDepartment(UserSystem.getDoctorDepartmentName(this));
            param.setData(JSON.toJSONString(info.getPersonalInfo()));
            param.setTitle(info.getPersonalInfo().getName());
            param.setShouldShowUrlTitle(false);
            FollowupPersonalSiteWebView.openInternal(this, param, FollowupPersonalSiteWebView.class);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        visitTime.setOnClickListener(v -> {
            MedChartDataAnalyzer.trackPageView("门诊时间页", "个人主页");
            VisitsTimeActivity.go(this, REQUEST_CODE_VISIT_TIME);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        skill.setOnClickListener(v -> {
            // The edit screen gets the title, the current text and the request code; its result is
            // read from CONTENT under that code in onActivityResult.
            FollowupPersonalSiteInfoItem item = new FollowupPersonalSiteInfoItem();
            item.setTitle(TITLE_SKILL);
            item.setContent(info.getPersonalInfo().getSkill());
            item.setRequestCode(REQUEST_CODE_SKILL_EDIT);
            FollowupPersonalSiteInfoEditActivity.go(this, item);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        profile.setOnClickListener(v -> {
            FollowupPersonalSiteInfoItem item = new FollowupPersonalSiteInfoItem();
            item.setTitle(TITLE_PROFILE);
            item.setContent(info.getPersonalInfo().getProfile());
            item.setRequestCode(REQUEST_CODE_PROFILE_EDIT);
            FollowupPersonalSiteInfoEditActivity.go(this, item);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initView() {
        headImage = findViewById(R.id.personal_site_image);
        changeImageEntry = findViewById(R.id.change_image_entry);
        editBasicInfoEntry = findViewById(R.id.edit_basic_info_entry);
        skill = findViewById(R.id.personal_site_skill);
        profile = findViewById(R.id.personal_site_profile);
        visitTime = findViewById(R.id.personal_site_visit_time);
        preview = findViewById(R.id.preview);
        goBack = findViewById(R.id.back_title_back);
        center_view = findViewById(R.id.center_view);
        basicInfo = findViewById(R.id.doctor_basic_info);
        // The title bar first shows a fixed string; refreshViews later replaces it with the
        // doctor's name.
        setTextViewText(R.id.back_title_title, getString(R.string.followup_personal_site));
        updateImageHeight();
    }

    private void updateImageHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headImage.getLayoutParams();
        // Uses the first comma-separated field of Util.getDisplayMetrics as the pixel height; a
        // non-numeric field would make Integer.valueOf throw.
        layoutParams.height = Integer.valueOf(Util.getDisplayMetrics(this).split(",")[0]);
        headImage.setLayoutParams(layoutParams);
    }

    private void initSiteInfoByUserInfo() {
        // Fallback used when neither server nor cache data exists. The department name is looked
        // up by department id in the local speciality DAO, so an id missing there gives whatever
        // the DAO returns.
        info.getPersonalInfo().setName(UserSystemUtil.getFullName());
        info.getPersonalInfo().setTitle(UserSystemUtil.getDocotorTitle());
        info.getPersonalInfo().setHospital(UserSystemUtil.getHospitalName());
        info.getPersonalInfo().setDepartment(getDepartmentName(String.valueOf(UserSystemUtil.getDoctorDepartmentId())));
    }

    private String getDepartmentName(final String departmentId) {
        return MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getDepartmentNameById(departmentId);
    }

    private void cachePersonalInfo() {
        // Writes the whole object, personal info and visit list, as JSON; hasCachedData and
        // loadCachedData read the same entry.
        if (info != null) {
            MySharedPreferences.setPersonalSiteInfo(JSON.toJSONString(info));
        }
    }

    private void initVisitTime(final List<VisitsTime> visitsTimeList) {
        // The list is iterated, so it must not be null. It is stored as given and also flattened
        // into a text field on the personal info.
        info.setVisitTime(visitsTimeList);
        StringBuilder sb = new StringBuilder();
        // Only days whose text is non-empty are added, each followed by a newline. Example: texts
        // "Mon AM", "" and "Wed PM" give "Mon AM\nWed PM\n".
        for (VisitsTime visitsTime : visitsTimeList) {
            StringBuilder visitTime = visitsTime.getDayVisitsTime();
            if (!TextUtils.isEmpty(visitTime)) {
                sb.append(visitTime);
                sb.append("\n");
            }
        }
        info.getPersonalInfo().setVisitTime(sb.toString());
    }

    private void refreshViews() {
        // The name always comes from the user system, not from `info`, and is shown both in the
        // header and in the title bar.
        String latestName = getLatestName();
        setTextViewText(R.id.doctor_name, latestName);
        setTextViewText(R.id.back_title_title, latestName);

        String basicInfoString = getBasicInfo(info.getPersonalInfo());
        // The basic-info view is hidden entirely when no title, organization or department is
        // known.
        if (TextUtils.isEmpty(basicInfoString)) {
            basicInfo.setVisibility(View.GONE);
        } else {
            basicInfo.setVisibility(View.VISIBLE);
            basicInfo.setText(basicInfoString);
        }
        // A local cropped image path takes priority over the server URL; if both are empty the
        // image view is left as it was.
        if (!TextUtils.isEmpty(info.getPersonalInfo().getHeadImageFilePath())) {
            XSLImageLoader.getInstance().displayImage(headImage, info.getPersonalInfo().getHeadImageFilePath(), options, null);
        } else if (!TextUtils.isEmpty(info.getPersonalInfo().getHeadImageUrl())) {
            XSLImageLoader.getInstance().displayImage(headImage, info.getPersonalInfo().getHeadImageUrl(), options, null);
        }
    }

    private String getLatestName() {
        return UserSystemUtil.getFullName();
    }

    /**
     * Builds the text from user-system values rather than the argument. Title and organization
     * each end with a newline, and the department has none. Example: title "Chief" and
     * organization "City Hospital" with no department give "Chief\nCity Hospital\n".
     */
    private String getBasicInfo(final FollowupPersonalSiteBasicInfo personalInfo) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(UserSystem.getDoctorTitleName(this))) {
            sb.append(UserSystem.getDoctorTitleName(this)).append("\n");
        }
        if (!TextUtils.isEmpty(UserSystem.getUserOrganizationName(this))) {
            sb.append(UserSystem.getUserOrganizationName(this)).append("\n");
        }
        if (!TextUtils.isEmpty(UserSystem.getDoctorDepartmentName(this))) {
            sb.append(UserSystem.getDoctorDepartmentName(this));
        }
        return sb.toString();
    }

    private void showPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.more_popup_view, null, true);
        popupWindow = initPopupWindow(layout);

        ListView mListView = (ListView) layout.findViewById(R.id.lv_more);
        List<String> list = Lists.newArrayList(getResources().getStringArray(R.array.photo_operations));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(FollowupPersonalSiteActivity.this,
                R.layout.base_listview_item, R.id.txtView, list);
        mListView.setAdapter(arrayAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    startViewAlbum();
                    break;
                case 1:
                    startTakePhoto();
                    break;
                default:
                    break;
            }
            popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);

        });
        layout.setOnTouchListener((v, event) -> {
            int height = layout.getTop();
            int bottom = layout.getBottom();
            int left = layout.getLeft();
            int y = (int) event.getY();
            int x = (int) event.getX();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height || y > bottom || x < left) {
                    popupWindow.dismiss();
                }
            }
            return true;
        });
        popupWindow.setOnDismissListener(() -> {
            popupWindow.dismiss();
            setBackgroundAlpha(1f);
        });

    }

    @Override
    public void onBackPressed() {
        // An open popup is closed first, and the activity stays open until back is pressed again.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        super.onBackPressed();
    }

    private PopupWindow initPopupWindow(final View view) {
        PopupWindow popupWindow = new PopupWindow(view,
                getResources().getDimensionPixelSize(R.dimen.browse_pp_w), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(center_view, -getResources().getDimensionPixelSize(R.dimen.browse_pp_w) / 2, 0, Gravity.CENTER);
        } else {
            popupWindow.showAtLocation(center_view, Gravity.CENTER, 0, 0);
        }
        setBackgroundAlpha(0.5f);
        popupWindow.update();
        return popupWindow;
    }

    private void startViewAlbum() {// 打开相册
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    private void startTakePhoto() {// 开始拍照
        Intent intent = new Intent(this, CameraCaptureActivity.class);
        startActivityForResult(intent, PHOTO_REQUEST_TAKE_PHOTO);
    }

    /*****************************************
     * 参数说明
     *
     * @param uri 根据路径获得URI
     ****************************************/
    private void startPhotoZoom(Uri uri) {// 调用系统裁图功能
        // A fresh destination file is created before the crop starts, because the crop activity
        // writes into it through EXTRA_OUTPUT rather than returning bitmap data.
        croppedFile = new File(ImageUtil.getImageFileName());
        if (!croppedFile.exists()) {
            try {
                croppedFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Uses the system crop action with a 1:1 frame and 800×800 output. The read/write URI
        // grant lets the crop app open the shared URI and write the output. If no activity handles
        // the action, the exception is caught and a "not supported" toast is shown.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 开启裁剪
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 授予临时权限
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // 裁剪后输出图片的尺寸大小(1:1)
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        // 不用返回数据
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出图片格式
        intent.putExtra("noFaceDetection", true);// 无人脸识别
        try {
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } catch (Exception e) {
            e.printStackTrace();
            ToastWrapper.showText("当前设备不支持");
        }
    }

    private void setPicToView() {// 获取图片
        // An empty or missing file counts as a failure, so a crop that wrote nothing shows the
        // error toast instead of a blank avatar.
        if (croppedFile != null && croppedFile.length() > 0) {
            // Clearing the URI first makes the ImageView reload, because setting the same URI
            // again would not redraw a file that has changed.
            headImage.setImageURI(null);
            headImage.setImageURI(Uri.parse(croppedFile.getPath()));
            info.getPersonalInfo().setHeadImageFilePath(Uri.fromFile(croppedFile).toString());
        } else {
            ToastWrapper.showText("图片处理失败");
        }
    }

    private void setBackgroundAlpha(float alpha) {
        // Changes the alpha of the whole activity window; 0.5 dims it while the popup is open and
        // 1 restores it on dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void getPersonalSiteInfoTask() {
        ProgressDialogWrapper.showLoading(FollowupPersonalSiteActivity.this);
        // The request runs on the IO scheduler, the response is unwrapped by the response
        // operator, and the result is handled on the main thread. The subscription is registered
        // through addSubscription.
        addSubscription(MedChartHttpClient.getServiceInstance().getPersonalSiteInfo()
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(personalSiteInfo -> {
                    ProgressDialogWrapper.dismissLoading();
                    // Merges the server data, rebuilds the visit-time text from the merged list,
                    // caches the result and redraws. initVisitTime iterates the list, so it must
                    // be non-null at this point.
                    updateValues(personalSiteInfo);
                    initVisitTime(info.getVisitTime());
                    cachePersonalInfo();
                    refreshViews();
                }, new MedChartDefaultErrorHandler(() -> {
                    // On error the page falls back to the cache; without a cache it uses
                    // user-system values and cached or fetched visit times.
                    if (hasCachedData()) {
                        loadCachedData();
                    } else {
                        initSiteInfoByUserInfo();
                        loadVisitTime();
                    }
                    refreshViews();
                })));
    }

    private void updateValues(FollowupPersonalSiteInfo personalSiteInfo) {
        // Only non-null parts of the response replace local ones. Example: a response with
        // personal info but a null visit list keeps the existing visit list.
        if (personalSiteInfo != null) {
            if (personalSiteInfo.getPersonalInfo() != null) {
                info.setPersonalInfo(personalSiteInfo.getPersonalInfo());
            }
            if (personalSiteInfo.getVisitTime() != null) {
                info.setVisitTime(personalSiteInfo.getVisitTime());
            }
        }
    }

    private void loadVisitTime() {
        String visitsTimeString = MySharedPreferences.getVisitsTime();
        if (!TextUtils.isEmpty(visitsTimeString)) {
            // Cached visit times are used when present; otherwise a separate network request is
            // started.
            initVisitTime(JSON.parseArray(visitsTimeString, VisitsTime.class));
        } else {
            getVisitsTimeTask();
        }
    }

    private void getVisitsTimeTask() {
        ProgressDialogWrapper.showLoading(FollowupPersonalSiteActivity.this);
        addSubscription(MedChartHttpClient.getServiceInstance().getVisitsTime()
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(visitsTimes -> {
                    ProgressDialogWrapper.dismissLoading();
                    // An empty server list is neither applied nor cached, so the current visit
                    // times and cache stay as they are.
                    if (!visitsTimes.isEmpty()) {
                        initVisitTime(visitsTimes);
                        cache(visitsTimes);
                    }
                }, new MedChartDefaultErrorHandler()));
    }

    private void cache(ArrayList<VisitsTime> visitsTimes) {
        // Repeats the emptiness check, so an empty list never replaces the stored visit times.
        if (visitsTimes.isEmpty()) {
            return;
        }
        MySharedPreferences.saveVisitsTime(JSON.toJSONString(visitsTimes));
    }
}
