/*
 * Prepares the whole process when it starts: it stores the static instance, shares the property
 * set with the push, user-center, statistics and base modules, then sets up analytics, crash
 * reporting, channel statistics, start-up tracking and the image loader, in that order. A
 * background thread then switches AsyncTask to its parallel executor, installs the crash logger
 * and starts leak detection, while the main thread builds the main and worker Handlers and
 * registers a resume hook that reopens the lock screen. Most helpers read the static instance, so
 * it is assigned before anything else.
 */
package com.drarorel.dossier.activity.messge;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import androidx.multidex.MultiDex;
import android.support.v4.util.ArrayMap;

import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.CrashHandler;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.PhoneInfoUtils;
import com.drarorel.dossier.util.ReflectionUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.utils.ActivityHelper;
import com.obleren.base.utils.DeviceUuidFactory;
import com.drarorel.usercenter.utils.UserCenterPropertyUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.commonsdk.UMConfigure;
import com.welveza.push.util.PushPropertyUtils;
import com.welveza.statistics.DataAnalysisManager;
import com.welveza.statistics.Tracker;
import com.welveza.statistics.models.SensorDataConfig;
import com.welveza.statistics.tools.ChannelUtil;
import com.welveza.statistics.tools.StatisticsPropertyUtils;
import com.obleren.base.utils.PropertyUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executor;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ErrorReporter;
import org.acra.ExceptionHandlerInitializer;
import org.acra.ReportingInteractionMode;
import org.acra.sender.HttpSender;
import org.json.JSONObject;

/**
 * 提供了2个全局线程的Handler，不建议进行Runnable提交之类的操作，影响线程性能
 * <p>
 * 全局数据的初始化
 */
public class XSLApplication extends Application {

    private static final String APP_NAME = "medchart";
    private static final String TAG = XSLApplication.class.getSimpleName();
    /**
     * The instance is null until onCreate runs, and getInstance, appVersionInfo, getChannelName,
     * getIdentify and isDebuggable all read it.
     */
    private static XSLApplication application;

    public static XSLApplication getInstance() {
        return application;
    }

    /**
     * This returns null if getAppVersionInfo cannot find the package.
     */
    public static PackageInfo appVersionInfo() {
        return getInstance().getAppVersionInfo();
    }

    /**
     * Both handlers stay null until the end of onCreate, so code running earlier in start-up
     * cannot post to them.
     */
    private Handler mainHandler;
    private Handler workerHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        // 初始化服务设置
        initUrlConfig();
        //初始化神策
        initSensorsData();
        initCrashReporting();
        initBuglyConfig();
        configUmengChannel();
        //记录App启动相关的信息
        trackAppStart();
        initImageLoader(getApplicationContext());
        // This must run on the main thread and before the background thread below touches
        // AsyncTask, so that the class is first loaded here.
        ensureAsyncTaskClassLoaded();
        initTracker();
        // These three steps run at the same time as the rest of onCreate, and any Throwable from
        // them is dropped, so a failure in one skips the steps after it without stopping start-up.
        new Thread() {

            @Override
            public void run() {

                try {
                    enableConcurrentAsyncTask();
                    initCrashLogger();
                    // 检测内存泄露
                    LeakCanary.install(XSLApplication.this);
                } catch (Throwable e) {

                }
            }

        }.start();

        mainHandler = new Handler(getMainLooper());
        // The worker thread gets its own Looper and is not stopped anywhere here, so it lasts as
        // long as the process.
        HandlerThread handlerThread = new HandlerThread("work-handler");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
        initUserSystemLock();
    }

    /**
     * 注册 共享主页锁 相关
     */
    private void initUserSystemLock() {
        // The hook fires on each activity resume. When the open-lock flag is set and a user is
        // logged in, it starts OpenPdActivity with FORBIDDEN_BACK set to true.
        ActivityHelper.getInstance().setLifecycleInterface(new ActivityHelper.LifecycleInterface() {
            @Override
            public void onActivityResume(final Activity activity) {
                if (AppUseStateShareService.getInstance(activity).isOpenMyPD()
                        && UserSystemUtil.hasUserLogin()) {
                    Intent intent = new Intent();
                    intent.putExtra(OpenPdActivity.FORBIDDEN_BACK, true);
                    intent.setClass(activity, OpenPdActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }


    private void initBuglyConfig() {
        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            strategy.setAppChannel(getChannelName());
            // Reports are delayed by 60000 ms, which is 60 seconds.
            strategy.setAppReportDelay(60000);
            strategy.setAppVersion(PhoneInfoUtils.getInstance(this).getAppVersionNum());
            // The user id is the identify string computed at start-up, so a later login does not
            // change it here.
            CrashReport.setUserId(this, getIdentify());
            // The false argument turns off the SDK's debug mode.
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getWorkerHandler() {
        return workerHandler;
    }

    /**
     * Tracker初始化
     */
    private void initTracker() {
        // The static instance is used here, which works only because onCreate has already assigned
        // it.
        Tracker.bindTracker(application);
        Tracker.getTracker(application).setAppName(APP_NAME);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, before onCreate, so classes in secondary dex
        // files can load during start-up.
        MultiDex.install(this);
    }

    private void initCrashLogger() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    /**
     * 确保在 UI 线程中初始化 AsyncTask
     */
    private void ensureAsyncTaskClassLoaded() {
        try {
            // Building an instance, even one that is never executed, forces AsyncTask's static
            // setup to run on the calling thread, which is the UI thread here.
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

    @SuppressWarnings("deprecation")
    private void initCrashReporting() {

        ACRAConfiguration config = new ACRAConfiguration();
        try {
            config.setFormUri(AppUrls.ACRA_URL);
            // Both the connect timeout and the read timeout are 15000 ms, which is 15 seconds.
            config.setConnectionTimeout(15000);
            config.setSocketTimeout(15000);
            config.setFormUriBasicAuthLogin("YOUR_ACRA_LOGIN");
            config.setFormUriBasicAuthPassword("YOUR_ACRA_PASSWORD");
            config.setReportType(HttpSender.Type.JSON);
            // Silent mode sends reports without showing the user anything.
            config.setMode(ReportingInteractionMode.SILENT);
        } catch (ACRAConfigurationException e) {
            e.printStackTrace();
        }
        // ACRA is initialised even if a setter above threw, in which case it uses only the
        // settings applied before the failure.
        ACRA.init(this, config);
        ACRA.getErrorReporter().setExceptionHandlerInitializer(
                new XslExceptionHandlerInitializer());
    }

    /**
     * 解决AsyncTask不能并行处理的问题
     */
    private void enableConcurrentAsyncTask() {

        // GINGERBREAD_MR1 is API 10, so only API 11 and later take this branch; an API 10 device
        // keeps the default executor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Use AsyncTask.THREAD_POOL_EXECUTOR via reflection to enable concurrent
            // task execution
            try {
                Method setDefaultExecutor = ReflectionUtils.findMethod(AsyncTask.class,
                        "setDefaultExecutor", Executor.class);
                // The receiver is null because setDefaultExecutor is a static method.
                ReflectionUtils.invokeMethod(setDefaultExecutor, null,
                        AsyncTask.THREAD_POOL_EXECUTOR);
                LogUtil.d(TAG, "Enabled concurrent async task");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public PackageInfo getAppVersionInfo() {
        PackageInfo ver = null;
        try {
            PackageManager mgr = getPackageManager();
            // When the package lookup fails, the exception is dropped and the method returns null.
            ver = mgr.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
        return ver;
    }

    /**
     * 初始化图片加载的配置项
     *
     * @param application
     */
    private static void initImageLoader(Context application) {
        ActivityManager am = (ActivityManager) (application
                .getSystemService(Context.ACTIVITY_SERVICE));
        // The memory class, in megabytes, is only logged and does not change the configuration.
        int mem = am.getMemoryClass();
        LogUtil.d(TAG, "mem" + mem);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(IOUtils.getCacheDir()))
                .tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheSizePercentage(10)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public boolean isDebuggable() {
        // This tests the FLAG_DEBUGGABLE bit of the static instance's application flags.
        return (0 != (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * 统计分析用
     */
    private void configUmengChannel() {
        // Pre-initialisation registers the app key and the channel.
        UMConfigure.preInit(this, AnalyticsConfig.getAppkey(this), getChannelName());
        LogUtil.v(TAG, "Channel:" + AnalyticsConfig.getChannel(XSLApplication.getInstance()));
    }

    private String getChannelName() {
        return ChannelUtil.getChannelName(XSLApplication.getInstance());
    }

    /**
     * 神策的初始化
     */
    private void initSensorsData() {
        SensorDataConfig sensorDataConfig = new SensorDataConfig();
        sensorDataConfig.setDebugMode("debug_off");
        sensorDataConfig.setsAShareConfigUrl(AppUrls.SENSORS_DATA_SHARE_CONFIG);
        sensorDataConfig.setsAShareUrl(AppUrls.SENSORS_DATA_SHARE);
        DataAnalysisManager.getInstance().initConfig(getApplicationContext(), sensorDataConfig);
        Map<String, Object> appProperties = new ArrayMap<>();
        appProperties.put("app_name", APP_NAME);
        appProperties.put("build_type", MedclipsPropertyUtil.getInstance().getServiceEnvironment());
        appProperties.put("channel_source", getChannelName());
        DataAnalysisManager.getInstance().registerSuperProperties(appProperties);
        DataAnalysisManager.getInstance().identifyUser(getIdentify());
    }

    /**
     * 神策identify是一个自定义的用户的标识码，用来与设备ID进行关联
     */
    private String getIdentify() {
        // A logged-in user gets "u:" followed by the user id, for example "u:42". Otherwise the
        // device UUID is used with a "d:" prefix.
        return UserSystemUtil.hasUserLogin() ? "u:" + UserSystemUtil.getCurrentUserId()
                : "d:" + new DeviceUuidFactory(getInstance()).getDeviceUuid().toString();
    }

    // 一次性传入配置文件，在后续代码中灵活判断（分级别）
    private void initUrlConfig() {
        PushPropertyUtils.getInstance().setProperties(
                MedclipsPropertyUtil.getInstance().getProperties());
        UserCenterPropertyUtils.getInstance().setProperties(
                MedclipsPropertyUtil.getInstance().getProperties());
        StatisticsPropertyUtils.getInstance().setProperties(
                MedclipsPropertyUtil.getInstance().getProperties());
        // The same property object goes to all four modules, and this runs first in onCreate,
        // before the analytics and crash setup.
        PropertyUtils.initProperties(MedclipsPropertyUtil.getInstance().getProperties());
    }

    /**
     * 记录App启动的相关信息
     */
    private void trackAppStart() {
        JSONObject eventProperty = new JSONObject();
        try {
            // Both counts are for the current user. If building this JSON throws, logType is
            // skipped as well, but the event is still sent below with whatever was added.
            eventProperty.put(
                    "extra",
                    new JSONObject()
                            .put("totalCount",
                                    MedicalRecordDao.getInstance(getApplicationContext()).getCount(
                                            UserSystemUtil.getCurrentUserId()))
                            .put("unUploadedCount",
                                    MedicalRecordDao.getInstance(getApplicationContext())
                                            .getUnuploadMedicalRecordCount(
                                                    UserSystemUtil.getCurrentUserId())));
            eventProperty.put("logType", "appStart");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Tracker.getTracker(getApplicationContext()).trackCustomizedEvent(eventProperty);
        DataAnalysisManager.getInstance().trackAppStart();
    }

    /**
     * 对于UncaughtException的处理
     */
    private static class XslExceptionHandlerInitializer implements ExceptionHandlerInitializer {

        @Override
        public void initializeExceptionHandler(ErrorReporter reporter) {
            // The current user id is attached to each report as custom data.
            reporter.putCustomData("userId", UserSystemUtil.getCurrentUserId());
        }
    }
}
