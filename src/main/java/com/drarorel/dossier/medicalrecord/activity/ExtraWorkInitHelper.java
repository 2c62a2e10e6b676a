/*
 * Runs the launch-time work behind a loading screen. initExtraWork first calls init to set up
 * analytics, crash reporting, push, sharing, a background thread for ad and cache work, Flutter
 * and the task manager. It then compares the stored last version code with the installed one to
 * pick a first-install, upgrade or same-version path. Each path does its database work on an Rx
 * pipeline, waits 300 ms and calls goToNextScreen, which starts the next activity and finishes the
 * host, or finishes it on error. installFirstTime and the static flags isInit and
 * sSensorsDataInitialized carry state between these steps.
 */
package com.drarorel.dossier.medicalrecord.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.activity.ViewPagerActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.BootAdActivity;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.database.DBCopyFromRaw;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.CacheUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.PhoneInfoUtils;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.ReflectionUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.ActivityHelper;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.welveza.ad.AdService;
import com.welveza.ad.model.BannerInfo;
import com.welveza.medchart.office.ExceptionHandler;
import com.welveza.mqtt.MqttConnectionUtils;
import com.welveza.push.PushMessageHelper;
import com.welveza.push.PushMessagesBridgeActivity;
import com.welveza.push.XSLPushManager;
import com.welveza.ralph.action.FileManager;
import com.welveza.ralph.action.HotFixCheckUpdate;
import com.welveza.ralph.action.UpdateAppVersion;
import com.welveza.ralph.plugins.UploadFilePlugin;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.BaseRequest;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.onPrepareInfoListener;
import com.welveza.route.SchemeUtils;
import com.welveza.statistics.DataAnalysisManager;
import com.welveza.statistics.Tracker;
import com.welveza.utils.PackageUtil;
import com.welveza.utils.RxUtils;
import com.welveza.utils.UploadDataBases;
import com.welveza.utils.XslActivityManager;
import com.welveza.utils.flutterPlugin.XSLCloudAcadePlugin;
import com.welveza.utils.flutterPlugin.XSLUserInfoPlugin;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.welveza.wechatemoji.LQREmotionKit;
import com.welveza.xslwebview.tracker.XSLWebViewTracker;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.cloudplugin.FlutterBoostUtils;
import com.obleren.userinfoconfig.HistoryLibUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 额外任务初始化 一些启动时非主要的工作放在这里
 */
public class ExtraWorkInitHelper {

	private static final String TAG = "ExtraWorkInitHelper";

	/**
	 * True only when no version code was stored yet (-1); goToNextScreen reads it to pick the
	 * guide pages, and it is passed to the ad screen.
	 */
	private boolean installFirstTime;

	/**
	 * Host activity: every navigation starts from it and it is finished once the next screen is
	 * launched.
	 */
	private Activity mActivity;

	public final static String INTENT_GO_LOGIN = "goLogin";

	/**
	 * Forwarded to AccessControlActivity under INTENT_GO_LOGIN when no user is logged in.
	 */
	private boolean isGoLogin = false;

	/**
	 * Static, so it spans every helper instance in the process; once true, initSensorsDataIfNeeded
	 * returns at once.
	 */
	private static boolean sSensorsDataInitialized = false;

	/**
	 * 主要业务完成之后的一些配置初始化工作
	 */
	public ExtraWorkInitHelper(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Entry point; call once from the loading screen, since each path ends by navigating away and
	 * finishing mActivity.
	 */
	public void initExtraWork(boolean goLogin) {
		// Set before init runs, so a later checkInit skips a second init even while this one is
		// still in progress.
		isInit = true;
		isGoLogin = goLogin;
		UserSystemUtil.updateSessionKeyAsynchronously();
		init();
		PackageInfo info = XSLApplicationLike.appVersionInfo();
		// -1 means no version was ever saved. Example: stored 90 and installed 95 takes the
		// upgrade branch, while stored 95 and installed 95 takes the last branch.
		int lastVersion = MySharedPreferences.getLastVersion(XSLApplicationLike.getInstance());
		if (MySharedPreferences.getLastVersion(XSLApplicationLike.getInstance()) == -1) {

			// 第一次启动
			installFirstTime = true;
			upgradeData();

		}else if (MySharedPreferences.getLastVersion(XSLApplicationLike.getInstance()) < info.versionCode) {
			// 第一次升级到新的版本
			installFirstTime = false;
			upgradeData();

			// Runs only on an upgrade, before the background work that leads to goToNextScreen.
			AppUseStateShareService.getInstance().updateOpenMyPD();
			// Timeline cleanup runs on the io scheduler with its result ignored, so navigation
			// does not wait for it.
			Observable.create(new Observable.OnSubscribe<Object>() {
				@Override public void call(Subscriber<? super Object> subscriber) {
					ChartTimelineDao.getInstance().cleanDirtyChartTimeline();
					if (!subscriber.isUnsubscribed()) {
						subscriber.onCompleted();
					}
				}
			}).subscribeOn(Schedulers.io()).subscribe();

			// Example: a stored version of 85 moves the attachments; 86 or higher skips the move.
			if(lastVersion < 86){
				// 旧版本升级时把附件迁移到用户目录
				CacheUtil.moveAttachToUserDir();
			}
		}else {

			// Same-version launch: only the database check runs, and saveVersionInfo is not
			// called, so the stored code stays unchanged.
			Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
				handleUserSystemDb();
				if (!subscriber.isUnsubscribed()) {
					subscriber.onNext(null);
					subscriber.onCompleted();
				}
			}).compose(RxUtils.applySchedulers())
					.delay(300, TimeUnit.MILLISECONDS)
					.subscribe(aVoid -> goToNextScreen() , throwable -> mActivity.finish());

			UploadDataBases.uploadDbFile();
		}
	}

	/**
	 * 确保init已经执行过
	 */
	public void checkInit() {
		// Lets other entry points get the SDK setup without going through initExtraWork's version
		// and navigation logic.
		if (!isInit) {
			init();
		}
	}

	//用于确认是否执行过init
	private static volatile boolean isInit;

	/**
	 * Steps outside the main-process check run in every process that calls this; the block inside
	 * runs only in the main process.
	 */
	private void init() {
		initSensorsData();
		initTracker();
		initBugly();
		if (SystemUtils.isMainProcess(XSLApplicationLike.getInstance())) {
			initWechatEmoji();
			registerPushProvider();
			initShareSdk();
			ExceptionHandler.getInstance().initConfig(XSLApplicationLike.getInstance());
			new Thread() {
				public void run() {
					try {
						// Class loading comes first so the reflective executor change below acts
						// on a loaded AsyncTask; any throwable in this thread is only printed.
						ensureAsyncTaskClassLoaded();
						enableConcurrentAsyncTask();
						downloadAdImage();
						CacheUtil.checkCache();
						initWebViewTricker();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				;
			}.start();
			initUserSystemLock();
			MqttConnectionUtils.init();
		}
		initFlutter();
		SchemeUtils.init();
		initRalph();
		HistoryLibUtil.getInstance().init(XSLApplicationLike.getInstance());
	}

	/**
	 * Once written, the next launch with the same version code takes the same-version branch of
	 * initExtraWork.
	 */
	private void saveVersionInfo() {
		PackageInfo info = XSLApplicationLike.appVersionInfo();
		MySharedPreferences.saveLastVersion(XSLApplicationLike.getInstance(), info.versionCode);
		// store version info into external storage as well
		FileUtils.redTexttoSd(IOUtils.getExternalDirForRecord() + "/versionCode.txt", String.valueOf(info.versionCode));
	}

	/**
	 * Saving the version, the shortcut, the demo records and the db check run in one background
	 * block before the 300 ms delay and navigation; the pinyin update runs separately and is not
	 * awaited.
	 */
	private void upgradeData() {
		// 启动时确保用户系统DB文件
		Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
			saveVersionInfo();
			addShortcutIfNecessary();
			resetDemoRecord();
			handleUserSystemDb();
			if (!subscriber.isUnsubscribed()) {
				subscriber.onNext(null);
				subscriber.onCompleted();
			}
		}).compose(RxUtils.applySchedulers())
				.delay(300, TimeUnit.MILLISECONDS)
				.subscribe(aVoid -> goToNextScreen(), throwable -> mActivity.finish());
		//更新通讯录拼音放到别的线程里处理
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
	 * 如果有启动页广告则跳转广告页；否则开启了MyPD时跳转OpenPd页，首次安装跳转引导页，
	 * 未登录跳转登录页面，已经登录则跳转到首页
	 */
	public void goToNextScreen() {
		// Non-null only if an earlier downloadAdImage stored a banner, so an ad screen shown on
		// this launch uses data fetched on a previous one.
		BannerInfo bootBanner = MySharedPreferences.getBootBanner();
		if (bootBanner != null) {
			// The token check starts here too, because the ad branch returns before the logged-in
			// branch below.
			checkUserInfoStatus();
			Intent intent = new Intent();
			intent.setClass(mActivity, BootAdActivity.class);
			intent.putExtra("Banner_Path", bootBanner.getPicUrl());
			intent.putExtra("Banner_Id", bootBanner.getBannerId());
			intent.putExtra("Banner_Action", bootBanner.getActionParam());
			intent.putExtra("CircleUrl", getCircleUrl());
			intent.putExtra("installFirstTime", installFirstTime);
			mActivity.startActivity(intent);
			TransitionUtility.RightPushInTrans(mActivity);
			mActivity.finish();
			return;
		} else {
			// The OpenPdActivity screen takes priority over the guide and main screens whenever
			// that state is on and a user is logged in.
			if (AppUseStateShareService.getInstance().isOpenMyPD() && UserSystemUtil.hasUserLogin()) {
				Intent intent = new Intent();
				intent.setClass(mActivity, OpenPdActivity.class);
				intent.putExtra("from_loading_activity", true);
				mActivity.startActivity(intent);
				mActivity.finish();
				return;
			}
			else if(installFirstTime) {
				Intent intent = new Intent();
				intent.setClass(mActivity, ViewPagerActivity.class);
				intent.putExtra(ViewPagerActivity.isFromLoading, "0");

				mActivity.startActivity(intent);
				mActivity.finish();
			}
			else {
				if (!UserSystemUtil.hasUserLogin()) {
					goAccessControlActivity(isGoLogin);
				} else {
					TransitionUtility.RightPushInTrans(mActivity);
					checkUserInfoStatus();
					String circleUrl = getCircleUrl();
					// Without a url query parameter on the launch intent the plain main tab opens;
					// with one, the circle tab opens at that url.
					if (TextUtils.isEmpty(circleUrl)) {
						Intent intent = new Intent(mActivity, MainTabActivity.class);
						mActivity.startActivity(intent);
					} else {
						MainTabActivity.goCircleTab(mActivity, circleUrl);
					}
				}
				// Reached after both the login and the main screen are started, so the loading
				// activity never stays on the back stack.
				mActivity.finish();
			}
		}
	}

	private void goAccessControlActivity(boolean isGoLogin){
		Intent intent = new Intent(XSLApplicationLike.getInstance(), AccessControlActivity.class);
		intent.putExtra(INTENT_GO_LOGIN, isGoLogin);
		intent.putExtra("from_loading_activity", true);
		mActivity.startActivity(intent);

		TransitionUtility.RightPushInTrans(mActivity);
	}

	/**
	 * Asynchronous: navigation goes ahead without waiting, and an invalid token later clears the
	 * session on top of whatever activity is current.
	 */
	private void checkUserInfoStatus() {
		if (UserSystemUtil.hasUserLogin()) {
			UserSystem.getUserInfoStatus(mActivity, new UserSystem.UserInfoStatusCallback() {
				@Override
				public void tokenvalid() {

				}

				@Override
				public void tokenInvalid(String message) {
					Util.beforeLogout(XslActivityManager.getInstance().getCurrentActivity());
					// Stops the shared single-thread executor immediately, dropping its queued
					// tasks, before the user data is removed.
					XslExecutors.singleThreadExecutor.shutdownNow();
					NewUserInfoSharedPreference.removeUserInfo(XslActivityManager.getInstance().getCurrentActivity());
					UserInfoSharedPreference.clearUserInfo(XslActivityManager.getInstance().getCurrentActivity());
					AccessControlActivity.start(XslActivityManager.getInstance().getCurrentActivity(), true, message);
					XslActivityManager.getInstance().finishActivityAll();
					// Local broadcast so in-process receivers learn about the forced logout.
					Intent intent = new Intent("com.TeldeRex.logoutRegister");
					LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance()).sendBroadcast(intent);
				}
			});
		}
	}

	/**
	 * Example: a launch uri with ?url=abc returns "abc"; no intent data or no url parameter
	 * returns null.
	 */
	private String getCircleUrl() {

		Uri uri = mActivity.getIntent().getData();
		if (uri == null) {
			return null;
		}
		return uri.getQueryParameter("url");
	}

	private void resetDemoRecord() {

		// Delete then create, so repeated upgrades leave one set of demo data instead of piling up
		// copies.
		RecordFactory recordFactory = new RecordFactory(mActivity);
		recordFactory.DeleteDemoData();
		recordFactory.createDemoData();
	}

	/**
	 * 更新病历拼音数据库
	 */
	private void updatePinyin() {

		// Only records still lacking pinyin are loaded; blank patient names are skipped and stay
		// unconverted, so they are loaded again on the next run.
		MedicalRecordDao dao = MedicalRecordDao.getInstance();
		List<MedicalRecord> records = dao.loadNoPinyinRecords();
		for (MedicalRecord record : records) {
			if (StringUtils.isBlank(record.getPatientName())) {
				continue;
			}
			record.setQuanPin(PinYinUtil.getQuanPin(record.getPatientName()));
			record.setJianPin(PinYinUtil.getJianPin(record.getPatientName()));
			dao.updatePinYin(record);
		}
	}

	public boolean isAddShortCut() {

		Cursor cursor = null;
		boolean isInstallShortcut = false;
		ContentResolver cr = mActivity.getContentResolver();
		Uri CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
		// Looks in the launcher's favorites for an entry titled with the app name; a null cursor,
		// such as when the provider is absent, counts as no shortcut.
		cursor = cr.query(CONTENT_URI, new String[] { "title", "iconResource" }, "title=?",
				new String[] { mActivity.getString(R.string.app_name) }, null);
		if (cursor != null && cursor.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isInstallShortcut;
	}

	public void addShortCut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mActivity.getString(R.string.app_name));
		// Asks the launcher not to create a second icon with the same name.
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		// The shortcut opens MainLoadingActivity with ACTION_MAIN, the same route as a normal
		// launch.
		ComponentName componentName = new ComponentName(mActivity, MainLoadingActivity.class);
		Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(componentName);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes =
				Intent.ShortcutIconResource.fromContext(mActivity, R.drawable.blj_logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		mActivity.sendBroadcast(shortcut);
	}

	/**
	 * add desktop short cut once, if it does not exist yet
	 */
	private void addShortcutIfNecessary() {
		// The flag is set after one attempt whether or not the broadcast was sent, so the launcher
		// is checked at most once until the preference is cleared.
		if (!MySharedPreferences.getIsAddedShortCut(mActivity)) {
			boolean isAddShortCut = isAddShortCut();
			// 安装桌面快捷方式
			if (!isAddShortCut) {
				addShortCut();
			}
			MySharedPreferences.setAddedShortCut(mActivity, true);
		}
	}

	private void handleUserSystemDb() {
		// A missing mediacalspeciality table is treated as a broken database, so the whole file is
		// copied again from the raw resource.
		if (MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance())
				.tableIsMissing("mediacalspeciality")) {
			LogUtil.d(TAG, "cannot find the table, will recreate the db");
			DBCopyFromRaw copy = new DBCopyFromRaw();
			copy.readDbFromRaw(mActivity);
		} else {
			LogUtil.d(TAG, "No need to recreate the db");
		}
	}

	/**
	 * 注册推送消息提供方
	 */
	private static void registerPushProvider() {
		XSLPushManager.initTPNS(XSLApplicationLike.getInstance());
		// Registers with the current user id and token, which are whatever is stored when init
		// runs, possibly logged out.
		XSLPushManager.getInstance().init(XSLApplicationLike.getInstance(), UserSystemUtil.getCurrentUserId(), UserSystemUtil.getUserToken()).registerToPushProvider();
		PushMessageHelper.registerCallback();
	}

	/**
	 * 获取设备或用户唯一标识 登录后：u:用户ID 未登录：d:UUID
	 */
	private static String getIdentify() {
		// Example: user 123 logged in gives "u:123"; logged out gives "d:" followed by the device
		// UUID.
		String identify;
		if (UserSystemUtil.hasUserLogin()) {
			identify = "u:" + UserSystemUtil.getCurrentUserId();
		} else {
			identify = "d:" + DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance());
		}
		return identify;
	}

	/**
	 * 初始化 Ralph 任务管理
	 */
	private void initRalph() {
		// Excludes the push bridge activity from TaskMan's activity handling.
		TaskMan.addIgnore(PushMessagesBridgeActivity.class.getName());
		TaskMan.init(
				XSLApplicationLike.getInstance(), PropertyUtils.getOceanUrl(), new onPrepareInfoListener() {
					@Override
					public void onNetPrepare(Map<String, String> params, BaseRequest request) {
						// Every request TaskMan sends gets the app name, app type 1, server
						// version 1, version name and code, and the user id read at send time.
						request.setProject(com.obleren.base.utils.PackageUtil.getAppName(XSLApplicationLike.getInstance()));
						request.setAppType(1)
								.setServerVersion(1)
								.setAppVersion(PackageUtil.getVersionName())
								.setAppVersionCode(PackageUtil.getVersionCode());

						request.setUserId(UserSystem.getUserId(XSLApplicationLike.getInstance()));
					}

					@Override
					public <T> T onJsonString2Object(String string, Class<T> tClass) {
						// JSON conversion for TaskMan goes through fastjson in both directions.
						return JSON.parseObject(string, tClass);
					}

					@Override
					public String onObject2JsonString(Object object) {
						return JSON.toJSONString(object);
					}

					@Override
					public void onReboot(BaseResult.Event event) {
						// Reboot events are handled by TaskMan's default logic against the
						// activity it picks as not stopping.
						TaskMan.defaultReboot(TaskMan.getActivityForNotStop(), event);
					}

					@Override
					public void onComplete() {

					}
				});

		// Action handlers are registered after init and before findTask, so tasks returned by the
		// lookup can be dispatched to them.
		TaskMan.putPlugin("uploadFilePlugin", new UploadFilePlugin());
		TaskMan.putAction(1, new UpdateAppVersion(), true);
		TaskMan.putAction(3, new HotFixCheckUpdate(), false);
		TaskMan.putAction(4, new FileManager(), true);
		// Asks the task service for this client's tasks; nothing else starts the lookup.
		TaskMan.findTask(mActivity, TaskMan.getPrepareRequest());
	}

	/**
	 * 初始化web的tracker
	 */
	private void initWebViewTricker() {
		// Events from the web view tracker go straight to DataAnalysisManager under the same event
		// name and parameters.
		XSLWebViewTracker.setXslWebViewTrackerListener((eventName, params) -> DataAnalysisManager.getInstance().track(eventName, params));
	}

	/**
	 * 初始化微信表情
	 */
	private void initWechatEmoji() {
		LQREmotionKit.init(XSLApplicationLike.getInstance());
	}

	/**
	 * 开启了MyPD且已登录时，在生命周期回调中打开OpenPd界面
	 */
	private void initUserSystemLock() {

		// Each time the helper invokes this callback with an activity, OpenPdActivity is opened
		// over it with back disabled if that state is on and a user is logged in.
		ActivityHelper.getInstance().setLifecycleInterface(activity -> {
			if (AppUseStateShareService.getInstance().isOpenMyPD() && UserSystemUtil.hasUserLogin()) {
				Intent intent = new Intent();
				intent.putExtra(OpenPdActivity.FORBIDDEN_BACK, true);
				intent.setClass(activity, OpenPdActivity.class);
				activity.startActivity(intent);
			}
		});

	}

	/**
	 * 初始化 Bugly
	 */
	private void initBugly() {
		initBuglyConfig();
	}

	private void initTracker() {
		Tracker.bindTracker(XSLApplicationLike.getInstance());
	}

	/**
	 * Crash reports carry the channel, a 3000 ms report delay, the app version and the identity
	 * from getIdentify at init time; exceptions here are only printed, so startup continues.
	 */
	private void initBuglyConfig() {
		try {
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(XSLApplicationLike.getInstance());
			strategy.setAppChannel(SystemUtils.getChannelName());
			strategy.setAppReportDelay(3000L);
			strategy.setAppVersion(PhoneInfoUtils.getAppVersionNum());
			Bugly.init(XSLApplicationLike.getInstance(),
					XSLApplicationLike.getInstance().getString(R.string.bugly_release_id), false,
					strategy
			);
			CrashReport.setUserId(XSLApplicationLike.getInstance(), getIdentify());
			// The same logo resource is used for all three Beta icons.
			Beta.largeIconId = R.drawable.blj_logo;
			Beta.smallIconId = R.drawable.blj_logo;
			Beta.defaultBannerId = R.drawable.blj_logo;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initBuglyConfigForDebug() {
		try {
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(XSLApplicationLike.getInstance());
			strategy.setAppChannel("Debug");
			strategy.setAppReportDelay(1000);
			strategy.setAppVersion(PhoneInfoUtils.getAppVersionNum());
			Bugly.init(XSLApplicationLike.getInstance(),
					XSLApplicationLike.getInstance().getString(R.string.bugly_debug_id), false, strategy
			);
			CrashReport.setUserId(XSLApplicationLike.getInstance(), getIdentify());
			Beta.largeIconId = R.drawable.blj_logo;
			Beta.smallIconId = R.drawable.blj_logo;
			Beta.defaultBannerId = R.drawable.blj_logo;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first call sets up analytics with the identity valid at that moment and tracks
	 * activation once; later calls do nothing, even if the login state has changed.
	 */
	public static void initSensorsDataIfNeeded(Context context) {
		if (sSensorsDataInitialized) {
			return;
		}

		sSensorsDataInitialized = true;
		MedChartDataAnalyzer.init(
				context, com.obleren.base.utils.PackageUtil.getAppName(context), SystemUtils.getChannelName(), getIdentify()
		);
		MedChartDataAnalyzerHelper.trackActivation();

	}

	private void initSensorsData() {
		initSensorsDataIfNeeded(mActivity);
	}

	private void initFlutter() {
		// The Handler binds to the calling thread's Looper, and FlutterBoost starts about 1000 ms
		// later with the two plugins.
		new Handler().postDelayed(() -> FlutterBoostUtils.initFlutterBoost(
				XSLApplicationLike.getInstance(), new XSLCloudAcadePlugin(), new XSLUserInfoPlugin()
		), 1000);
	}

	/**
	 * 预先加载 AsyncTask 类
	 */
	private void ensureAsyncTaskClassLoaded() {

		try {
			// Creating an instance is enough to load and initialise AsyncTask's class on this
			// thread; the task is never executed and any throwable is ignored.
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					return null;
				}

				;
			};
		} catch (Throwable t) {
		}
	}

	/**
	 * 使用反射强制AsyncTask使用线程池来处理任务，时序敏感的情况需引起注意！！！
	 */
	private void enableConcurrentAsyncTask() {

		// Enable concurrent execution of AsyncTask
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Above API 10 the static setDefaultExecutor is called reflectively with
			// THREAD_POOL_EXECUTOR, so AsyncTasks started afterwards run in parallel; a failure is
			// only printed.
			try {
				Method m =
						ReflectionUtils.findMethod(AsyncTask.class, "setDefaultExecutor", Executor.class);
				ReflectionUtils.invokeMethod(
						m, null, AsyncTask.THREAD_POOL_EXECUTOR);
				LogUtil.d(TAG, "Enabled concurrent async task");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 启动画面广告
	 */
	private void downloadAdImage() {

		// With no network the stored banner is kept as it is, so the next launch can still show
		// the last downloaded ad.
		if (!NetworkUtils.isNetworkConnected()) {
			return;
		}
		AdService.getBannerList(XSLApplicationLike.getInstance(), 9)
				.flatMap(bannerInfos -> {
					// Only the first banner is used; a null or empty list clears the stored banner
					// so the next launch skips the ad screen.
					if (bannerInfos != null && bannerInfos.size() > 0) {
						Log.d(TAG, "download banner info: " + bannerInfos.get(0).getPicUrl());
						return saveBannerInfo(bannerInfos.get(0));
					} else {
						MySharedPreferences.setBootBanner(null);
					}
					return Observable.empty();
				})
				.subscribeOn(Schedulers.io())
				.subscribe(o -> {
				}, Throwable::printStackTrace);
	}

	private Observable<Object> saveBannerInfo(BannerInfo bannerInfo) {
		return Observable.create(subscriber -> {
			BannerInfo oldBannerInfo = MySharedPreferences.getBootBanner();
			String bootAdUrl = bannerInfo.getPicUrl();
			// Example: a url ending in /ads/b.jpg saves to the app's private storage dir as b.jpg,
			// so banners with the same file name share one file.
			String savePath = XSLApplicationLike.getInstance().getDir("storage", 0).getAbsolutePath()
					+ File.separator + bootAdUrl.substring(bootAdUrl.lastIndexOf("/") + 1, bootAdUrl.length());
			// The local path replaces the remote url before comparing, which matches the stored
			// banner because it was saved the same way.
			bannerInfo.setPicUrl(savePath);
			// Downloads only when the file is missing or the banner differs; otherwise nothing is
			// written and the stored banner stays.
			if (!FileUtils.fileExists(savePath) || bannerInfoChanged(bannerInfo, oldBannerInfo)) {
				try {
					InputStream inputStream = HttpServese.downloadFile(bootAdUrl);
					if (inputStream != null) {
						// The banner is stored only after the file is written; a null stream or
						// any exception clears it so no ad points to a missing image.
						FileUtils.write(inputStream, savePath);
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

	private boolean bannerInfoChanged(BannerInfo info, BannerInfo oldInfo) {
		// A null old banner counts as changed; otherwise a different id, image path, action,
		// action parameter or title means a change.
		return oldInfo == null
				|| info.getBannerId() != oldInfo.getBannerId()
				|| !info.getPicUrl().equals(oldInfo.getPicUrl())
				|| !info.getAction().equals(oldInfo.getAction())
				|| !info.getActionParam().equals(oldInfo.getActionParam())
				|| !info.getTitle().equals(oldInfo.getTitle());
	}

	//初始化友盟
	private void initShareSdk() {
		// Sets up the Umeng SDK and the share credentials for the two social platforms, then turns
		// off its logging before obtaining the share API.
		UMConfigure.init(XSLApplicationLike.getInstance(), 1, "UMENG_APP_KEY_PLACEHOLDER");

		//微信
		PlatformConfig.setWeixin("WEIXIN_APP_ID_PLACEHOLDER", "WEIXIN_APP_SECRET_PLACEHOLDER");
		//QQ
		PlatformConfig.setQQZone("QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER");
		UMConfigure.setLogEnabled(false);
		UMShareAPI.get(XSLApplicationLike.getInstance());
	}

	private void configUmeng() {
	}

}
