/*
 * Collects analytics events, adds device and app metadata to each, encodes it as a URL-encoded
 * string and stages it through two RxJava pipelines before it reaches the server. The track
 * methods build a parameter map and pass it to doTrack, which fills in metadata in beforeTracking,
 * encodes the map with getQuery and pushes the string into stringSubject. initCacheSubscriber
 * batches those strings and writes them to the DAO on an IO thread. startUploadSchedule then reads
 * the DAO cache every 30 seconds and posts it to apiUrl while on Wi-Fi. A single shared instance
 * is created lazily by getTracker, and the metadata getters cache their lookups after the first
 * call.
 */
package com.welveza.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.welveza.statistics.dao.TrackEventDao;
import com.welveza.statistics.tools.HttpUtils;
import com.welveza.statistics.models.Event;
import com.welveza.statistics.tools.ChannelUtil;
import com.welveza.statistics.tools.Utils;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.NetworkUtil;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.PropertyUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class Tracker {

    /**
     * Default session timeout in seconds: 30 * 60 = 1800, which setSessionTimeout turns into
     * 1,800,000 ms.
     */
    private static final int piwikDefaultSessionTimeout = 30 * 60;
    /**
     * Initial capacity for each event's parameter map, sized so the caller's keys plus the
     * metadata added in beforeTracking fit without rehashing.
     */
    private static final int piwikQueryDefaultCapacity = 25;
    private static final String TAG = "Tracker";
    /**
     * Volatile so the double-checked locking in getTracker never hands another thread a half-built
     * instance.
     */
    private static volatile Tracker piwikTracker;
    /**
     * Static, so the language is read once per process and shared by every instance; later changes
     * to the default locale are not picked up.
     */
    private static String userLanguage;
    private String appVersion;
    private String appName;
    private String env;
    private String resolution;
    private String deviceId;
    private String channelId;
    private Context context;
    public static final String KEY_SOURCE_PAGE = "source_page";
    public static final String KEY_SOURCE_PAGE_EXTRA = "view_extra";
    public static final String LOG_TYPE_CLICK = "click";
    public static final String LOG_TYPE_VIEW = "view";
    private TrackEventDao dao;
    /**
     * Hot stream of encoded events. Strings pushed before initCacheSubscriber subscribes would be
     * lost, which is why both constructors subscribe before returning.
     */
    private Subject<String, String> stringSubject = PublishSubject.create();

    private long sessionStartedMillis;
    private long sessionTimeoutMillis;
    private URL apiUrl;


    /**
     * setAPIUrl runs first, so a null or malformed URL throws before any timer or subscription is
     * started.
     */
    Tracker(String url, Context context) throws MalformedURLException {
        setAPIUrl(url);
        touchSession();
        setSessionTimeout(piwikDefaultSessionTimeout);
        this.context = context.getApplicationContext();
        dao = TrackEventDao.getInstance(context.getApplicationContext());
        initCacheSubscriber();
        startUploadSchedule(context);
    }

    private Tracker(String url, Context context, String channelId) throws MalformedURLException {
        setAPIUrl(url);
        touchSession();
        setSessionTimeout(piwikDefaultSessionTimeout);
        this.context = context.getApplicationContext();
        dao = TrackEventDao.getInstance(context.getApplicationContext());
        initCacheSubscriber();
        startUploadSchedule(context);
        // A channel set here means getChannel returns it as given and never consults ChannelUtil,
        // unless null was passed.
        this.channelId = channelId;
    }

    /**
     * Periodically uploads the cached events while on Wi-Fi.
     * @param context context used to check the network type
     */
    private void startUploadSchedule(final Context context) {
        // Ticks every 30 seconds for the life of the process; this subscription is never
        // unsubscribed.
        Observable.interval(30, TimeUnit.SECONDS)
            .onBackpressureDrop(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    Log.d(TAG, "Tracker upload drop");
                }
            })
            .observeOn(Schedulers.io())
            .subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    // Off Wi-Fi the tick does nothing, so events stay cached until a later tick
                    // finds Wi-Fi.
                    if (Utils.isWifiNetwork(context)) {
                        List<Event> cachedTrackEvents = dao.getCachedTrackEvents();
                        if (cachedTrackEvents.size() > 0) {
                            // The whole cache is sent in one request. Rows are removed only after
                            // a successful post, so a failed batch is posted again on the next
                            // tick, together with anything cached in the meantime.
                            if (HttpUtils.doPost(apiUrl, Utils.getEventsJson(cachedTrackEvents))) {
                                Log.i(TAG, "Upload success ,count: " + cachedTrackEvents.size());
                                dao.removeTrackEvent(cachedTrackEvents);
                            } else {
                                Log.w(TAG, "Upload failed ,count: " + cachedTrackEvents.size());
                            }
                        }
                    }

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.d(TAG, "Tracker interval exception: " + throwable);
                }
            });
    }


    private void initCacheSubscriber() {
        // Emits a list every 30 seconds or as soon as 100 strings arrive, whichever comes first.
        // Quiet periods produce empty lists, which the check below skips.
        stringSubject.buffer(30, TimeUnit.SECONDS, 100)
            .onBackpressureDrop(new Action1<List<String>>() {
                @Override
                public void call(List<String> strings) {
                    Log.d(TAG, "Tracker cache drop : "  + strings.size());
                }
            })
            .observeOn(Schedulers.io())
            .subscribe(new Action1<List<String>>() {
                @Override
                public void call(List<String> strings) {
                    if (strings == null || strings.size() == 0) {
                        return;
                    }
                    Log.d(TAG, "Size: " + strings.size());
                    dao.cacheTrackEvents(strings);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.d(TAG, "Tracker cache failed:" + throwable);
                }
            });
    }

    /**
     * Returns the shared {@link Tracker}, creating it on first use.
     *
     * @param context The context from which the this has been called.
     * @return the shared {@link Tracker}, or null if it could not be created.
     */
    public static Tracker getTracker(Context context) {
        // Double-checked locking: the unsynchronized check keeps later calls cheap, and the second
        // check inside the lock stops two threads from both constructing.
        if (piwikTracker == null) {
            synchronized (Tracker.class) {
                if (piwikTracker == null) {
                    // Construction failures are only printed, so this returns null when the URL
                    // cannot be parsed; callers must handle null.
                    try {
                        piwikTracker = new Tracker(
                            PropertyUtils.getStatisticsUrl() + "/data", context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return piwikTracker;
    }

    /**
     * channelId only takes effect if this call creates the shared instance; when a Tracker already
     * exists, it is returned unchanged and the argument is ignored.
     */
    public static Tracker getTracker(Context context, String channelId) {
        if (piwikTracker == null) {
            synchronized (Tracker.class) {
                if (piwikTracker == null) {
                    try {
                        piwikTracker = new Tracker(
                            PropertyUtils.getStatisticsUrl() + "/data", context,channelId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return piwikTracker;
    }

    public static void bindTracker(Application application) {
        try {
            QuickTrack.bindToApp(application, Tracker.getTracker(application));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These puts overwrite any caller key with the same name, so metadata always wins over values
     * copied in by trackCustomizedEvent.
     */
    private void beforeTracking(HashMap<String, Object> trackMe) {
        trackMe.put(QueryParams.LANGUAGE.toString(), getLanguage());
        trackMe.put(QueryParams.BRAND.toString(), Build.BRAND);
        trackMe.put(QueryParams.MODEL.toString(), Build.MODEL);
        trackMe.put(QueryParams.SYSTEM_NAME.toString(), "Android");
        trackMe.put(QueryParams.SYSTEM_VERSION.toString(), Build.VERSION.RELEASE);
        // An app name set through setAppName takes priority; otherwise it is looked up from the
        // package on every event, because the result is not cached.
        trackMe.put(QueryParams.APP_NAME.toString(), appName != null ? appName : PackageUtil.getAppName(context));
        trackMe.put(QueryParams.LOCAL_TIME.toString(), String.valueOf(System.currentTimeMillis()));
        trackMe.put(QueryParams.APP_VERSION.toString(), getAppVersion());
        trackMe.put(QueryParams.ENV.toString(), getEnv());
        trackMe.put(QueryParams.RESOLUTION.toString(), getResolution());
        trackMe.put(QueryParams.IDENTIFIER.toString(), getDeviceId());
        trackMe.put(QueryParams.CHANNEL.toString(), getChannel());
        trackMe.put(QueryParams.NET.toString(), NetworkUtil.getNetworkType(context));
        trackMe.put(QueryParams.OPERATORS.toString(), NetworkUtil.getOperatorName(context));
        // Both calls reset sessionStartedMillis to now, so every tracked event extends the
        // session.
        checkSessionTimeout();
        touchSession();
    }

    private void doTrack(HashMap<String, Object> trackMe) {
        beforeTracking(trackMe);
        // Only the encoded string goes into the pipeline; the map itself is not kept after this
        // call.
        stringSubject.onNext(getQuery(trackMe));
    }

    private String getChannel() {
        if (channelId == null) {
            channelId = ChannelUtil.getChannelName(context.getApplicationContext());
        }
        return channelId;
    }

    private String getDeviceId() {
        if (deviceId == null) {
            deviceId = DeviceUuidFactory.getDeviceUuid(context);
        }
        return deviceId;
    }

    private String getResolution() {
        if (resolution == null) {
            resolution = Utils.getDisplayMetrics(context.getApplicationContext());
        }
        return resolution;
    }

    private String getEnv() {
        if (env == null) {
            env = Utils.isDebuggable(context.getApplicationContext()) ? "debug" : "release";
        }
        return env;
    }

    private String getAppVersion() {
        if (appVersion == null) {
            appVersion = Utils.getAppVersionInfo(context.getApplicationContext());
        }
        return appVersion;
    }

    /**
     * Public, unlike the other getters, and backed by the static field, so the first instance to
     * call it fixes the value for all of them.
     */
    public String getLanguage() {
        if (userLanguage == null) {
            userLanguage = Locale.getDefault().getLanguage();
        }
        return userLanguage;
    }

    private void touchSession() {
        sessionStartedMillis = System.currentTimeMillis();
    }

    /**
     * set session timeout (how long before visitor returns to client is new visit)
     *
     * @param sessionTimeout in seconds (default: 1800 seconds)
     */
    /**
     * The app name sent with every event instead of the one looked up from the package.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Computed in int before widening to long, so 1800 gives 1,800,000 ms, but inputs above
     * 2,147,483 seconds wrap around.
     */
    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeoutMillis = sessionTimeout * 1000;
    }

    /**
     * check if session has timed out (expired)
     */
    protected void checkSessionTimeout() {
        if (isExpired()) {
            touchSession();
        }
    }

    /**
     * @return <code>true</code> if the session timeout has passed since the last touch
     */
    protected boolean isExpired() {
        long now = System.currentTimeMillis();
        // Strictly greater than, so exactly sessionTimeoutMillis after the last touch still counts
        // as the same session.
        return (now - this.sessionStartedMillis) > this.sessionTimeoutMillis;
    }

    /**
     * Tracks a page view.
     *
     * @param activity The activity resumed
     */
    public void trackScreenView(Activity activity) {
        // The page is the activity's simple class name, so two activities with the same simple
        // name in different packages are reported alike.
        final HashMap<String, Object> trackMe = new HashMap<>(piwikQueryDefaultCapacity);
        trackMe.put(QueryParams.PAGE.toString(), activity.getClass().getSimpleName());
        trackMe.put(QueryParams.REFERRER.toString(), getSource(activity));
        JSONObject extra = getViewExtra(activity);
        // The extra key is left out entirely when the intent carries no extra or its JSON is
        // invalid, instead of being sent as null.
        if (extra != null) {
            trackMe.put(QueryParams.Extra.toString(), extra);
        }
        trackMe.put(QueryParams.LOG_TYPE.toString(), LOG_TYPE_VIEW);
        doTrack(trackMe);
    }

    private JSONObject getViewExtra(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        // The string is read from the intent up to three times; only the first read is
        // null-checked before parsing.
        if (activity.getIntent().getStringExtra(KEY_SOURCE_PAGE_EXTRA) == null) {
            return null;
        }
        JSONObject extra = null;
        try {
            // Invalid JSON is only printed, leaving extra null, so the view is still tracked
            // without it.
            extra = new JSONObject(activity.getIntent().getStringExtra(KEY_SOURCE_PAGE_EXTRA));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extra;
    }

    /**
     * Returns an empty string, never null, when there is no intent or no source page extra.
     */
    private String getSource(Activity activity) {
        if (activity.getIntent() == null) {
            return "";
        }
        if (activity.getIntent().getStringExtra(KEY_SOURCE_PAGE) == null) {
            return "";
        }
        return activity.getIntent().getStringExtra(KEY_SOURCE_PAGE);
    }

    @Deprecated
    public void trackEvent(String target, JSONObject extra) {
        final HashMap<String, Object> trackMe = new HashMap<>(piwikQueryDefaultCapacity);
        trackMe.put(QueryParams.TARGET.toString(), target);
        // extra may be null, as the one-argument overload passes, and is still put under the Extra
        // key.
        trackMe.put(QueryParams.Extra.toString(), extra);
        trackMe.put(QueryParams.LOG_TYPE.toString(), LOG_TYPE_CLICK);
        doTrack(trackMe);
    }

    /**
     * Tracks a particular screen, view, link, item or some other item you want to track
     *
     * @param target A destination string representing the displayed view.
     */
    @Deprecated
    public void trackEvent(String target) {
        trackEvent(target, null);
    }

    @Deprecated
    public void trackCustomizedEvent(JSONObject extra) {
        // Unlike the other track methods, this sets no log type, target or user id; only the
        // caller's keys and the metadata are sent.
        final HashMap<String, Object> trackMe = new HashMap<>(piwikQueryDefaultCapacity);
        try {
            // A null extra throws inside the try and is only printed, after which an event
            // carrying just the metadata is still sent.
            Iterator<String> keysIterator = extra.keys();
            while (keysIterator != null && keysIterator.hasNext()) {
                String key = keysIterator.next();
                trackMe.put(key, extra.opt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        doTrack(trackMe);
    }

    public void trackClickEvent(int userId, JSONObject extra) {
        trackCustomEvent(userId, LOG_TYPE_CLICK, extra);
    }

    /**
     * Same as trackCustomEvent with LOG_TYPE_CLICK; the int overload converts the id to a string
     * first.
     */
    public void trackClickEvent(String userId, JSONObject extra) {
        trackCustomEvent(userId, LOG_TYPE_CLICK, extra);
    }

    public void trackCustomEvent(String userId, String logType, JSONObject extra) {
        final HashMap<String, Object> trackMe = new HashMap<>(piwikQueryDefaultCapacity);
        trackMe.put(QueryParams.USER_ID.toString(), userId);
        trackMe.put(QueryParams.Extra.toString(), extra);
        trackMe.put(QueryParams.LOG_TYPE.toString(), logType);
        doTrack(trackMe);

    }

    public void trackCustomEvent(int userId, String logType, JSONObject extra) {
        trackCustomEvent(String.valueOf(userId), logType, extra);
    }

    /**
     * Delegates encoding to Utils.urlEncodeUTF8; the resulting string is what the DAO stores and
     * the upload later posts.
     */
    private String getQuery(HashMap<String, Object> apiParams) {
        return Utils.urlEncodeUTF8(apiParams);
    }

    /**
     * Sets the tracker API URL the cached events are posted to.
     *
     * @param url the tracker API URL
     * @throws MalformedURLException Thrown if url is null
     */
    private void setAPIUrl(String url) throws MalformedURLException {
        // A null URL is reported as MalformedURLException so both constructors declare one checked
        // exception. A non-null string is parsed by the URL constructor, which throws the same
        // type for unusable input.
        if (url == null) {
            throw new MalformedURLException(
                "You must provide the Piwik Tracker URL! e.g. http://piwik.website.org/piwik.php");
        }
        this.apiUrl = new URL(url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Tracker that = (Tracker) o;

        // Identity depends only on apiUrl, so two trackers posting to the same URL are equal
        // whatever their channel or app name.
        return apiUrl.equals(that.apiUrl);
    }

    @Override
    public int hashCode() {
        return apiUrl.hashCode();
    }
}
