/*
 * Sets up app-wide services. init() loads URL properties into PropertyUtils, then builds the image
 * loader with a disk cache and a memory cache sized from the heap, but the loader step runs only
 * in the main process. The private methods set up the task framework, crash reporting, analytics,
 * sharing, emoji, WebView tracking, a screen-lock hook and a boot-banner download. They read
 * channelName and identify, which no code in this class reassigns. The static
 * initDataIfUserChanged runs after a login change and rebinds crash reporting, analytics and push
 * registration to a "u:" or "d:" identity built by getIdentify.
 */
package com.drarorel.dossier.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageLoaderWithHeader;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.PhoneInfoUtils;
import com.drarorel.dossier.util.ReflectionUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.ActivityHelper;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.welveza.ad.AdService;
import com.welveza.ad.model.BannerInfo;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoaderConfiguration;
import com.welveza.push.PushMessageHelper;
import com.welveza.push.PushMessagesBridgeActivity;
import com.welveza.push.XSLPushManager;
import com.welveza.ralph.action.FileManager;
import com.welveza.ralph.action.HotFixCheckUpdate;
import com.welveza.ralph.plugins.UploadFilePlugin;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.BaseRequest;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.onPrepareInfoListener;
import com.welveza.statistics.DataAnalysisManager;
import com.welveza.statistics.Tracker;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.welveza.wechatemoji.LQREmotionKit;
import com.welveza.xslwebview.tracker.XSLWebViewTracker;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.PropertyUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executor;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ApplicationInitHelper {

    /**
     * Log tag used by enableConcurrentAsyncTask.
     */
    private static final String TAG = "ApplicationInitHelper";

    /**
     * Context for the instance initializers; the static methods use
     * XSLApplicationLike.getInstance() instead.
     */
    private Application application;
    /**
     * Sent as the channel to the crash-report strategy and to MedChartDataAnalyzer; nothing here
     * changes it, so both receive "DEFAULT_CHANNEL".
     */
    private String channelName = "DEFAULT_CHANNEL";

    /**
     * Crash-report user id and analytics identity for the instance initializers; after a login
     * change, initDataIfUserChanged uses getIdentify() instead.
     */
    private String identify = "DEFAULT_IDENTIFY";

    public ApplicationInitHelper(Application application) {
        this.application = application;
    }


    /**
     * 推送 注册
     */
    private static void registerPushProvider() {
        // The TPNS init comes first, then the push manager is bound to the current user id and
        // token before registering. initDataIfUserChanged calls this again, so push registration
        // follows the newly logged-in user.
        XSLPushManager.initTPNS(XSLApplicationLike.getInstance());
        XSLPushManager.getInstance()
                .init(XSLApplicationLike.getInstance(), UserSystemUtil.getCurrentUserId(),
                        UserSystemUtil.getUserToken())
                .registerToPushProvider();
        //注册回调
        PushMessageHelper.registerCallback();
    }

    /**
     * The prefix separates account ids from device ids. A logged-in user 42 gives "u:42"; with
     * nobody logged in the result is "d:" plus the device UUID.
     */
    private static String getIdentify() {
        if (UserSystemUtil.hasUserLogin()) {
            return "u:" + UserSystemUtil.getCurrentUserId();
        } else {
            return "d:" + DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance());
        }
    }

    /**
     * initUrlConfig must run first so that PropertyUtils holds its properties before readers such
     * as initRalph call getOceanUrl.
     */
    public void init() {
        initUrlConfig();

        if (SystemUtils.isMainProcess(application)) {
            initImageLoader();
        }
    }

    /**
     * taskman
     */
    private void initRalph() {
        //setDebug
        TaskMan.setDebugMode(false);
        //设置不弹窗的
        TaskMan.addIgnore(
                PushMessagesBridgeActivity.class.getName());

        //TaskMan 初始化
        TaskMan.init(application, PropertyUtils.getOceanUrl(),
                new onPrepareInfoListener() {
                    @Override
                    public void onNetPrepare(Map<String, String> header,
                            BaseRequest request) {
                        // Fills the request handed to onNetPrepare with literal metadata: app type
                        // 1, server version 1, version name "4.70.3" and version code 179. These
                        // are not read from the package, so they must be edited by hand. The user
                        // id is read at call time, so it reflects whoever is logged in at that
                        // moment.
                        request.setAppType(1)
                                .setServerVersion(1)
                                .setAppVersion("4.70.3")
                                .setProject(application.getPackageName())
                                .setAppVersionCode(179);
                        request.setUserId(UserSystem.getUserId(XSLApplicationLike.getInstance()));

                    }

                    @Override
                    public <T> T onJsonString2Object(String json,
                            Class<T> classOfT) {
                        // TaskMan's JSON conversion goes through fastjson in both directions.
                        return JSON.parseObject(json, classOfT);
                    }

                    @Override
                    public String onObject2JsonString(Object object) {
                        return JSON.toJSONString(object);
                    }

                    @Override
                    public void onReboot(BaseResult.Event event) {
                        // Hands restarts to TaskMan's default handling, using the activity
                        // returned by getActivityForNotStop.
                        TaskMan.defaultReboot(TaskMan.getActivityForNotStop(),
                                event);
                    }

                    @Override
                    public void onComplete() {
                        //taskman初始化完成
                    }

                });

        // The plugin is registered under the key "uploadFilePlugin" and the actions under ids 3
        // and 4. The trailing flag is false for HotFixCheckUpdate and true for FileManager.
        TaskMan.putPlugin("uploadFilePlugin", new UploadFilePlugin());
        TaskMan.putAction(3,
                new HotFixCheckUpdate(), false);
        TaskMan.putAction(4,
                new FileManager(), true);

    }

    /**
     * WebViewTricker追踪
     */
    private void initWebViewTricker() {
        // Forwards each WebView tracker event name and property map unchanged to
        // DataAnalysisManager.
        XSLWebViewTracker.setXslWebViewTrackerListener(
                (s, map) -> DataAnalysisManager.getInstance().track(s, map));
    }

    /**
     * 微信emoji 初始化
     */
    private void initWechatEmoji() {
        LQREmotionKit.init(application);
    }

    /**
     * 锁屏
     */
    private void initUserSystemLock() {
        // Registers a callback on ActivityHelper. When isOpenMyPD() is on and a user is logged in,
        // it opens OpenPdActivity over the given activity with FORBIDDEN_BACK set to true.
        ActivityHelper.getInstance().setLifecycleInterface(activity -> {
            if (AppUseStateShareService
                    .getInstance().isOpenMyPD() && UserSystemUtil.hasUserLogin()) {
                Intent intent = new Intent();
                intent.putExtra(OpenPdActivity.FORBIDDEN_BACK,
                        true);
                intent.setClass(activity, OpenPdActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    private void initBugly() {
        initBuglyConfig();
    }

    private void initTracker() {
        Tracker.bindTracker(application);
    }

    private void initBuglyConfig() {

        try {
            //1. 设置渠道
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
            // Sets the channel from channelName, a report delay of 3000 ms and the version from
            // PhoneInfoUtils, then starts Bugly with the release app id. Any exception in this
            // block is printed and swallowed, so a crash-report failure does not stop startup.
            strategy.setAppChannel(channelName);
            strategy.setAppReportDelay(3000);
            strategy.setAppVersion(PhoneInfoUtils.getAppVersionNum());
            //初始化Bugly
            Bugly.init(application, application.getString(R.string.bugly_release_id), false,
                    strategy);
            CrashReport.setUserId(application,
                    identify);
            // 设置是否显示弹窗中的APP图标信息
            Beta.largeIconId = R.drawable.blj_logo;
            // 设置是否显示通知栏中的APP图标信息
            Beta.smallIconId = R.drawable.blj_logo;
            // 设置弹窗的背景图片信息
            Beta.defaultBannerId = R.drawable.blj_logo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBuglyConfigForDebug() {
        try {
            //1. 设置渠道
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
            // Same steps as initBuglyConfig, except the channel is "Debug", the report delay is
            // 1000 ms and the debug app id is used.
            strategy.setAppChannel("Debug");
            strategy.setAppReportDelay(1000);
            strategy.setAppVersion(PhoneInfoUtils.getAppVersionNum());
            //初始化Bugly
            Bugly.init(application, application.getString(R.string.bugly_debug_id), false,
                    strategy);
            CrashReport.setUserId(application,
                    identify);
            // 设置是否显示弹窗中的APP图标信息
            Beta.largeIconId = R.drawable.blj_logo;
            // 设置是否显示通知栏中的APP图标信息
            Beta.smallIconId = R.drawable.blj_logo;
            // 设置弹窗的背景图片信息
            Beta.defaultBannerId = R.drawable.blj_logo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initUrlConfig() {
        // Copies the property set held by MedclipsPropertyUtil into PropertyUtils, which the URL
        // getters such as getOceanUrl then read.
        PropertyUtils.initProperties(MedclipsPropertyUtil.getInstance().getProperties());
    }

    private void initSensorsData() {
        // Initialises the analyzer with the app name, channelName and identify, then records an
        // activation event. The init must come first so the event has a configured analyzer.
        MedChartDataAnalyzer.init(application, PackageUtil.getAppName(application), channelName,
                identify);
        MedChartDataAnalyzerHelper.trackActivation();
    }

    private void initImageLoader() {
        // The disk cache goes in IOUtils.getCacheDir(), the memory cache size comes from
        // getMemorySize(), and downloads go through ImageLoaderWithHeader.
        XSLImageLoaderConfiguration config = new XSLImageLoaderConfiguration.Builder()
                // 缓存路径
                .diskCachePath(IOUtils.getCacheDir())
                // 内存缓存大小
                .memoryCacheSize(getMemorySize())
                .imageDownloader(new ImageLoaderWithHeader(application))
                .build();
        XSLImageLoader.getInstance().init(application, config);
    }

    private int getMemorySize() {
        long maxSize = Runtime.getRuntime().maxMemory();

        // use 10% memory as the memory cache, in MB
        float systemMemRatio = 0.1f;
        // The result is in MB and the cast truncates it. For example, a 256 MB heap gives
        // 268435456 × 0.1 / 1048576 = 25.6, which becomes 25. Any heap under 10 MB gives 0.
        return (int) (maxSize * systemMemRatio / (1024 * 1024));
    }


    private void ensureAsyncTaskClassLoaded() {
        try {
            // Ensure that the AsyncTask class is loaded in the main thread
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return null;
                }
            };
        } catch (Throwable e) {
            // Ignore
        }
    }

    private void enableConcurrentAsyncTask() {
        // Runs on API 11 and above. It calls AsyncTask's hidden static setDefaultExecutor through
        // reflection, with a null receiver, so that plain execute() uses THREAD_POOL_EXECUTOR. A
        // failure is only printed.
        if (Build.VERSION.SDK_INT > 10) {
            try {
                Method execute =
                        ReflectionUtils.findMethod(AsyncTask.class, "setDefaultExecutor",
                                Executor.class);
                ReflectionUtils.invokeMethod(execute, null, AsyncTask.THREAD_POOL_EXECUTOR);
                LogUtil.d(TAG, "Enabled concurrent async task");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadAdImage() {
        // With no network the method returns early and leaves the stored boot banner as it was.
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        // Fetches the banner list with argument 9 and keeps only the first entry. A null or empty
        // list clears the saved banner. The work is subscribed on the io scheduler, results are
        // ignored and errors are only printed.
        AdService.getBannerList(XSLApplicationLike.getInstance(), 9)
                .flatMap(resp -> {
                    if (resp != null && resp.size() > 0) {
                        Log.d("ApplicationInitHelper",
                                "download banner info: " + resp.get(0).getPicUrl());
                        return saveBannerInfo(resp.get(0));
                    } else {
                        MySharedPreferences.setBootBanner(null);
                        return Observable.empty();
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(o -> {
                }, Throwable::printStackTrace);
    }

    private Observable<Object> saveBannerInfo(final BannerInfo bannerInfo) {
        return Observable.create(subscriber -> {
            BannerInfo bootBanner = MySharedPreferences.getBootBanner();
            String picUrl = bannerInfo.getPicUrl();
            //本地没文件，或者广告信息变化了就重新下载
            String fileName = picUrl
                    .substring(picUrl.lastIndexOf("/") + 1, picUrl.length());
            String path = application
                    .getDir("storage", Context.MODE_PRIVATE)
                    .getAbsolutePath() + File.separator + fileName;
            // picUrl is overwritten with the local path before the comparison. Since the saved
            // banner also holds a local path, equal banners compare equal; the remote URL survives
            // in the local variable picUrl for the download.
            bannerInfo.setPicUrl(path);
            if (!FileUtils.fileExists(path) || bannerInfoChanged(bannerInfo, bootBanner)) {
                try {
                    // A null stream or any exception clears the saved banner; only a completed
                    // write saves it. Either way the observable completes without emitting, so the
                    // flatMap in downloadAdImage yields nothing.
                    InputStream inputStream = HttpServese.downloadFile(picUrl);
                    if (inputStream != null) {
                        FileUtils.write(inputStream, path);
                        MySharedPreferences.setBootBanner(bannerInfo);
                    } else {
                        MySharedPreferences.setBootBanner(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MySharedPreferences.setBootBanner(null);
                }
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        });
    }

    private boolean bannerInfoChanged(BannerInfo bannerInfo, BannerInfo bootBanner) {
        // Returns true when nothing is saved yet, or when the id, local path, action, action
        // parameter or title differ from the saved banner.
        return bootBanner == null ||
                bannerInfo.getBannerId() != bootBanner.getBannerId() ||
                !bannerInfo.getPicUrl().equals(bootBanner.getPicUrl()) ||
                !bannerInfo.getAction().equals(bootBanner.getAction()) ||
                !bannerInfo.getActionParam().equals(bootBanner.getActionParam()) ||
                !bannerInfo.getTitle().equals(bootBanner.getTitle());
    }

    private void initShareSdk() {
        // Initialises Umeng with its app key, registers the WeChat and QQ credentials, turns
        // logging off, then calls UMShareAPI.get to set up the share API.
        UMConfigure.init(application, 1, "UMENG_APP_KEY_PLACEHOLDER");
        PlatformConfig.setWeixin("WECHAT_APP_ID_PLACEHOLDER", "WECHAT_APP_SECRET_PLACEHOLDER");
        PlatformConfig.setQQZone("QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER");
        UMConfigure.setLogEnabled(false);
        UMShareAPI.get(application);
    }

    public void X5Init() {
    }


    /**
     * 初始化数据（如果登录用户有变化）
     */
    public static void initDataIfUserChanged() {
        // Runs statically, so every call uses XSLApplicationLike rather than an instance. It sorts
        // out repeated group tags and marks the first login, then rebinds identities.
        // getIdentify() is called separately for each binding and reads the login state at that
        // moment.
        GroupRelationShipDao.getInstance().handleRepeatTags();
        //第一次登录提示
        MySharedPreferences.setCurrentUserFirstLogin(true);

        //重新绑定identify
        CrashReport.setUserId(getIdentify());
        DataAnalysisManager.getInstance().identifyUser(getIdentify());
        //重新注册tpns
        ApplicationInitHelper.registerPushProvider();
    }

    private void configUmeng() {
    }

}
