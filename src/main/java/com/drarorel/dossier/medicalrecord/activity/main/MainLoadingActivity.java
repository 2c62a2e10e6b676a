/*
 * Runs the launch screen: it sets up a full-screen window, gates startup on the user agreement and
 * privacy policy, then does startup work after short delays and routes to the next screen. If the
 * agreement was accepted before, a user-data check runs first and its callback triggers init().
 * Otherwise a dialog is shown and only its agree action triggers init(). init() starts the
 * discussion service and posts setInitExtraWork() after DURATION; that method may request the
 * privacy policy, then either opens the policy page or hands startup to ExtraWorkInitHelper. The
 * version-code comparison in initExtraWork() runs upgrade or database steps and then calls
 * goToNextScreen() after 300 ms, which reads the installFirstTime flag set by that comparison.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.activity.UpdateUserDataActivity;
import com.drarorel.dossier.activity.ViewPagerActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.PrivacyHttpClient;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.medicalrecord.activity.RecordFactory;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.database.DBCopyFromRaw;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.CacheUtil;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.ad.model.BannerInfo;
import com.welveza.discussioncircle.CircleHandlerActions;
import com.welveza.discussioncircle.DiscussionCircleService;
import com.welveza.utils.PackageUtil;
import com.welveza.utils.RxUtils;
import com.welveza.utils.UploadDataBases;
import com.obleren.base.permissions2.PermissionUtil;
import com.obleren.xDesign.alert.UserAgreementAndPrivacyPolicyDialog;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Loading画面
 */
public class MainLoadingActivity extends BaseActivity {

    /**
     * 延迟时间（毫秒）
     */
    public static final int DURATION = 100;
    /**
     * Extra key put on the install-shortcut broadcast with the value false, matching the inline
     * note that duplicate creation is not allowed.
     */
    public static final String DUPLICATE_CREATE_SHORTCUT = "duplicate";
    /**
     * Extra key set to true on the intents for OpenPdActivity and AccessControlActivity, marking
     * them as started from this screen.
     */
    public static final String FROM_LOADING = "from_loading_activity";
    private static final String TAG = "MainLoadingActivity";
    /**
     * Request code for the phone-state permission request; onRequestPermissionsResult() acts only
     * on results that carry it.
     */
    private static final int REQUEST_PERMISSION_STATE = 9090;

    /**
     * Request code that makes onActivityResult() rerun init() whatever the result code is.
     */
    private static final int REQUEST_WES = 2010;
    /**
     * Two days in milliseconds: 1000*60*60*24*2 = 172,800,000, which still fits in an int before
     * it is widened to long.
     */
    private static final long checkPermissionTime = 1000 * 60 * 60 * 24 * 2;

    /**
     * Set to true only when no version code was stored yet, and set in initExtraWork().
     * goToNextScreen() passes it to the boot ad screen or uses it to choose the intro pager;
     * otherwise it stays false.
     */
    private boolean installFirstTime;

    /**
     * Set only when the user agrees in the dialog during this launch; it forces a privacy request
     * in setInitExtraWork() and is forwarded with that request.
     */
    private boolean isAgreeUserAgreement = false;

    /**
     * Application context assigned in onCreate(); later methods use it for intents, the demo
     * record factory and the database copy, so they must run after that assignment.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading);
        int currentApiVersion = Build.VERSION.SDK_INT;
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // 全屏布局并隐藏状态栏
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
        // API level 28 added layoutInDisplayCutoutMode, so the field is only set from that level
        // up; older devices go through the reflective call instead.
        if (currentApiVersion >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // 浮动或悬浮于窗口上方,现在的大部分刘海屏的都是悬浮窗,如果要适配刘海屏需要某块区域单独适配,还是有一定的工作量的
            // 如果采用模式 LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER  会等于未加刘海屏的高度
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            //其他屏幕的处理
            try {
                // The method is looked up by reflection, so a window class without it makes
                // getMethod throw, and the empty catch leaves the window unchanged.
                Class window = Window.class;
                Method addExtraFlags = window.getMethod("addExtraFlags", int.class);
                addExtraFlags.invoke(getWindow(), 0x00000100 | 0x00000200 | 0x00000400);
            } catch (Exception e) {
            }
        }
        // Assigned before either branch, because init() and everything it reaches read this field.
        context = this.getApplicationContext();
        // Already accepted: the dialog is skipped, and the user-data check must finish before
        // startup begins.
        if (MySharedPreferences.getIsAgreeUserAgreementAndPrivacyPolicy()) {
            addSubscription(Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    // checkUserData reports completion through this callback; emitting only while
                    // still subscribed keeps init() from running for a subscription that was
                    // already dropped.
                    UpdateUserDataActivity.checkUserData(MainLoadingActivity.this, () -> {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    });
                }
            }).compose(RxUtils.applySchedulers()).subscribe(aVoid -> {
                init();
            }, (e) -> {
                e.printStackTrace();
            }));
        } else {
            // Not yet accepted: nothing starts until the dialog's agree action runs.
            UserAgreementAndPrivacyPolicyDialog userAgreementAndPrivacyPolicyDialog = new UserAgreementAndPrivacyPolicyDialog(this);
            UserAgreementAndPrivacyPolicyDialog.UserAgreementAndPrivacyPolicyCallback userAgreementAndPrivacyPolicyCallback = new UserAgreementAndPrivacyPolicyDialog.UserAgreementAndPrivacyPolicyCallback() {
                @Override
                public void agree() {
                    // The flag is set before persisting and before init(), so setInitExtraWork()
                    // forces a fresh privacy request. showPrivacy is cleared so that, unless it
                    // changes meanwhile, startup goes to ExtraWorkInitHelper instead of reopening
                    // the policy page.
                    isAgreeUserAgreement = true;
                    MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
                    MySharedPreferences.setShowPrivacy(false);
                    init();
                }

                @Override
                public void disAgree() {
                    // Declining closes the launch screen before any startup work runs.
                    finish();
                }

                @Override
                public void userAgreement() {
                    PrivacyPolicyActivity.start(MainLoadingActivity.this, AppUrls.USERAGREEMENT_URL, "aboutUs");
                }

                @Override
                public void privacyPolicy() {
                    PrivacyPolicyActivity.start(MainLoadingActivity.this, AppUrls.PRIVACYPOLICY_URL, "aboutUs");
                }
            };
            userAgreementAndPrivacyPolicyDialog.setCallback(userAgreementAndPrivacyPolicyCallback);
            userAgreementAndPrivacyPolicyDialog.show();
        }
    }

    /**
     * 请求权限
     */
    private void checkPermission() {
        // Asks again only if no denial time is stored (0) or the stored one is over two days old.
        // For example, with a time stored at T, a check at T plus one day goes straight to init(),
        // and a check at T plus three days asks again. Storage is asked first, then phone state,
        // and both storage outcomes reach init() directly or through onRequestPermissionsResult().
        if (MySharedPreferences.getCheckPermissionTime() == 0 || System.currentTimeMillis() - MySharedPreferences.getCheckPermissionTime() > checkPermissionTime) {
            XPermissionUtils.checkAndRequestStoragePermission(this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    //有存储权限 再请求设备识别码权限
                    if (PermissionUtil.hasPermission(MainLoadingActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                        init();
                    } else {
                        ActivityCompat.requestPermissions(MainLoadingActivity.this, new String[]{
                                Manifest.permission.READ_PHONE_STATE
                        }, REQUEST_PERMISSION_STATE);
                    }
                }

                @Override
                public void onDenied() {
                    // A storage denial starts the two-day quiet period before the phone-state
                    // question is asked.
                    setCheckPermissionTime();
                    //无存储权限 再请求设备识别码权限
                    if (PermissionUtil.hasPermission(MainLoadingActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                        init();
                    } else {
                        ActivityCompat.requestPermissions(MainLoadingActivity.this, new String[]{
                                Manifest.permission.READ_PHONE_STATE
                        }, REQUEST_PERMISSION_STATE);
                    }
                }
            }, false);
        } else {
            init();
        }
    }

    /**
     * 记录权限申请请求时间
     */
    private void setCheckPermissionTime() {
        // The time is overwritten only when it is empty or expired, so repeated denials inside the
        // window don't move its start; a denial at T and another at T plus one hour keep T.
        if (MySharedPreferences.getCheckPermissionTime() == 0
                || System.currentTimeMillis() - MySharedPreferences.getCheckPermissionTime() > checkPermissionTime) {
            MySharedPreferences.setCheckPermissionTime(System.currentTimeMillis());
        }
    }


    /**
     * Reached from the agreement, user-data check, permission and activity-result paths. The
     * delayed work is posted first but runs DURATION ms later, after the service start below.
     */
    public void init() {
        setInitView();
        //登陆社区
        DiscussionCircleService.start(getApplicationContext(), UserSystemUtil.getUserToken());
        // Both circle timestamps are set back to 0 each time init() runs.
        CircleHandlerActions.CIRCLE_START_TIMESTAMP = 0;
        CircleHandlerActions.CIRCLE_SHOW_TIMESTAMP = 0;
    }

    /**
     * new Handler() binds to the calling thread's Looper and throws on a thread that has none; the
     * catch logs that case instead of crashing.
     */
    public void setInitView() {
        try {
            new Handler().postDelayed(() -> {
                setInitExtraWork();
            }, DURATION);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
    }

    /**
     * 欢迎画面结束后转到下一个画面
     */
    public void goToNextScreen() {
        // The routing order matters: a stored boot banner wins and hands its picture URL, id, the
        // circle URL and installFirstTime to the ad screen. Without a banner, an opened PD with a
        // logged-in user comes next, then a first install, then login state. Every branch finishes
        // this activity.
        BannerInfo banner = MySharedPreferences.getBootBanner();
        if (banner != null) {
            Intent intent = new Intent();
            intent.setClass(this, BootAdActivity.class);
            intent.putExtra("Banner_Path", banner.getPicUrl());
            intent.putExtra("Banner_Id", banner.getBannerId());
            intent.putExtra("CircleUrl", getCircleUrl());
            intent.putExtra("installFirstTime", installFirstTime);
            startActivity(intent);
            TransitionUtility.RightPushInTrans(this);
            finish();
            return;
        }
        if (AppUseStateShareService.getInstance().isOpenMyPD() && UserSystemUtil.hasUserLogin()) {
            //跳转进入PD
            Intent homeIntent = new Intent();
            homeIntent.setClass(context, OpenPdActivity.class);
            homeIntent.putExtra(FROM_LOADING, true);
            startActivity(homeIntent);
            this.finish();
        } else if (installFirstTime) {
            Intent intent = new Intent();
            intent.setClass(context, ViewPagerActivity.class);
            intent.putExtra(ViewPagerActivity.isFromLoading, "0");
            startActivity(intent);
            this.finish();
        } else {
            // A logged-out user goes to the access screen. A logged-in user goes to the main tabs,
            // opening the circle tab when the launch URI carried a url parameter.
            if (!UserSystemUtil.hasUserLogin()) {
                Intent intent = new Intent(this, AccessControlActivity.class);
                intent.putExtra(FROM_LOADING, true);
                startActivity(intent);
                TransitionUtility.RightPushInTrans(this);
            } else {
                TransitionUtility.RightPushInTrans(this);
                String url = getCircleUrl();
                if (TextUtils.isEmpty(url)) {
                    startActivity(new Intent(this, MainTabActivity.class));
                } else {
                    MainTabActivity.goCircleTab(this, url);
                }

            }
            this.finish();
        }
    }

    /**
     * Reads the url query parameter of the launching intent's data. For a data URI ending in
     * "?url=abc" it returns "abc"; with no data, or no such parameter, it returns null.
     */
    private String getCircleUrl() {
        Intent intent = getIntent();
        Uri uri = intent.getData();

        if (uri == null) {
            return null;
        }
        return uri.getQueryParameter("url");
    }

    public void setInitExtraWork() {
        String privacyRequestTime = MySharedPreferences.getPrivacyRequestTime();
        // The privacy policy is requested when the user just agreed, when no request time is
        // stored, or when DateUtil.before() on the stored time and today's date gives any nonzero
        // result.
        if (isAgreeUserAgreement || TextUtils.isEmpty(privacyRequestTime) || (DateUtil.before(privacyRequestTime, TimeUtil.getTimeYMD()) != 0)) {
            checkPrivacy();
        }
        // The policy page opens only when the show flag is set and a network is connected;
        // otherwise startup continues in ExtraWorkInitHelper with false.
        if (MySharedPreferences.isShowPrivacy() && NetworkUtils.isNetworkConnected()) {
            new Handler().postDelayed(() -> goPrivacy(), DURATION);
        } else {
            new ExtraWorkInitHelper(MainLoadingActivity.this).initExtraWork(false);
        }
    }


    /**
     * 请求隐私政策
     */
    private void checkPrivacy() {
        PrivacyHttpClient.sendRequestWithOkhttp(context, AppUrls.PRIVACYPOLICY_URL, isAgreeUserAgreement);
    }

    /**
     * Finishing here leaves the policy page as the only screen on this path, so no next-screen
     * routing happens.
     */
    private void goPrivacy() {
        PrivacyPolicyActivity.start(context, AppUrls.PRIVACYPOLICY_URL);// 打开 WebView
        this.finish();
    }

    /**
     * 初始化
     */
    private void initExtraWork() {
        // Compares the stored version code with the installed one. -1 (nothing stored) marks a
        // first install, a smaller value marks an upgrade, and anything else counts as the same
        // version. Both upgrade branches rely on upgradeData() to save the new code and reach
        // goToNextScreen(); the same-version branch only checks the database.
        UserSystemUtil.updateSessionKeyAsynchronously();

        PackageInfo info = XSLApplicationLike.appVersionInfo();

        if (MySharedPreferences.getLastVersion(XSLApplicationLike.getInstance()) == -1) {
            installFirstTime = true;
            upgradeData();
        } //如果记录的版本号和当前版本号不一致的话
        else if (MySharedPreferences.getLastVersion(XSLApplicationLike.getInstance())
                < info.versionCode) {
            // On upgrade, besides the shared upgrade steps, this refreshes the PD open state and
            // cleans dirty chart timeline data on an io thread without waiting for it.
            installFirstTime = false;
            upgradeData();
            AppUseStateShareService.getInstance().updateOpenMyPD();
            //版本升级后清理图表脏数据
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    ChartTimelineDao.getInstance().cleanDirtyChartTimeline();
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
            // Attachment files are moved into the user directory only when PackageUtil reports a
            // version code below 86.
            if (PackageUtil.getVersionCode() < 86) {
                CacheUtil.moveAttachToUserDir();
            }
        } else { //如果版本号和上次记录的一致的话
            // Same version: only the table check runs, then the next screen after 300 ms, and any
            // error closes the activity. The database file upload starts alongside and is not
            // awaited.
            Observable.create(subscriber -> {
                handleUserSystemDb();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            })
                    .compose(RxUtils.applySchedulers())
                    .delay(300, TimeUnit.MILLISECONDS)
                    .subscribe(aVoid -> {
                        goToNextScreen();
                    }, (throwable) -> {
                        finish();
                    });
            UploadDataBases.uploadDbFile();
        }
    }

    /**
     * Saves the current version code both to preferences and to versionCode.txt in the external
     * record directory; once it is stored, the next launch of the same build takes the
     * same-version branch.
     */
    private void saveVersionInfo() {
        PackageInfo info = XSLApplicationLike.appVersionInfo();
        MySharedPreferences.saveLastVersion(XSLApplicationLike.getInstance(),
                info.versionCode);

        FileUtils.redTexttoSd(IOUtils.getExternalDirForRecord()
                + "/versionCode.txt", String.valueOf(info.versionCode));
    }

    /**
     * 做数据升级
     */
    private void upgradeData() {
        // Save, shortcut, demo reset and database check run in this order in one task, then
        // routing happens after 300 ms, or the activity finishes on error. Because the version is
        // saved first, a later step that fails still won't cause the upgrade to run again on the
        // next launch.
        Observable.create(subscriber -> {
            saveVersionInfo();
            addShortcutIfNecessary();
            resetDemoRecord();
            handleUserSystemDb();
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        })
                .compose(RxUtils.applySchedulers())
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribe((aVoid) -> {
                    goToNextScreen();
                }, (e) -> {
                    finish();
                });
        // Pinyin filling runs as a separate task that navigation does not wait for.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                updatePinyin();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        })
                .compose(RxUtils.applySchedulers())
                .subscribe();
    }

    /**
     * Deleting before creating leaves one fresh set of demo data instead of adding to the old set.
     */
    private void resetDemoRecord() {
        RecordFactory factory = new RecordFactory(context);
        factory.DeleteDemoData();
        factory.createDemoData();
    }

    /**
     * Loads only the records the DAO reports as lacking pinyin. Records with blank names are
     * skipped and stay without pinyin; each other record gets full pinyin and initials, which are
     * saved back.
     */
    private void updatePinyin() {
        MedicalRecordDao medicalRecordDao = MedicalRecordDao.getInstance();
        List<MedicalRecord> medicalRecords = medicalRecordDao.loadNoPinyinRecords();
        for (MedicalRecord medicalRecord : medicalRecords) {
            if (StringUtils.isBlank(medicalRecord.getPatientName())) {
                continue;
            }
            medicalRecord.setQuanPin(PinYinUtil.getQuanPin(medicalRecord.getPatientName()));
            medicalRecord.setJianPin(PinYinUtil.getJianPin(medicalRecord.getPatientName()));
            medicalRecordDao.updatePinYin(medicalRecord);
        }
    }

    /**
     * 检查是否存在桌面快捷方式
     *
     * @return true或false
     */
    public boolean isAddShortCut() {
        // Looks for a favourites row titled with the app name in the launcher2 settings provider.
        // Any matching row gives true; a null cursor, as when that provider is absent, gives
        // false.
        boolean isInstallShortcut = false;
        final ContentResolver cr = getContentResolver();

        String[] PROJECTION = new String[]{"title", "iconResource"};
        String AUTHORITY = "com.android.launcher2.settings";
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/favorites?notify=true");
        Cursor c = cr.query(CONTENT_URI, PROJECTION,
                "title=?",
                new String[]{getString(R.string.app_name)}, null);
        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
        }
        if (c != null) {
            c.close();
        }
        return isInstallShortcut;
    }

    /**
     * 添加快捷方式
     */
    public void addShortCut() {
        // 快捷方式名称
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // Builds the install-shortcut broadcast with the app name as its label, a MAIN intent
        // aimed at this activity as its target, and the logo as its icon.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));
        shortcut.putExtra(DUPLICATE_CREATE_SHORTCUT, false);// 不允许重复创建

        ComponentName comp = new ComponentName(getApplicationContext(),
                MainLoadingActivity.class);
        shortcut.putExtra(
                Intent.EXTRA_SHORTCUT_INTENT,
                new Intent(Intent.ACTION_MAIN).setComponent(comp));

        // 快捷方式的图标
        ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(getApplicationContext(),
                        R.drawable.blj_logo);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        sendBroadcast(shortcut);
    }

    /**
     * The stored flag is set whether or not a shortcut was found, so the lookup and the broadcast
     * run only while the flag is unset.
     */
    private void addShortcutIfNecessary() {
        if (!MySharedPreferences.getIsAddedShortCut(context)) {
            if (!this.isAddShortCut()) {
                this.addShortCut();
            }
            MySharedPreferences.setAddedShortCut(this, true);
        }
    }

    /**
     * A missing mediacalspeciality table leads to a copy of the database from the raw resource;
     * when the table exists, the database is left as it is.
     */
    private void handleUserSystemDb() {
        MediacalspecialityDao mediacalspecialityDao = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance());
        if (mediacalspecialityDao.tableIsMissing("mediacalspeciality")) {
            LogUtil.d(TAG, "cannot find the table, will recreate the db");
            DBCopyFromRaw db = new DBCopyFromRaw();
            db.readDbFromRaw(context);
        } else {
            LogUtil.d(TAG, "No need to recreate the db");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: returning from the REQUEST_WES screen always reruns init().
        if (requestCode == REQUEST_WES) {
            init();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_PERMISSION_STATE == requestCode) {
            // Only the first result is checked, matching the single phone-state permission
            // requested. A denial records the time, an empty result array records nothing, and
            // init() runs in every case.
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                setCheckPermissionTime();
            }
            init();
        }
    }
}
