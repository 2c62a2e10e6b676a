/*
 * Wraps the Sensors Analytics SDK as a process-wide singleton that starts the SDK and forwards
 * events, user identity and shared properties to it. The init methods store the context that
 * getAPI passes to SensorsDataAPI.sharedInstance; initConfig and initNewConfig also start the SDK.
 * Each track overload posts its SDK call to one background handler thread, so callers do not wait
 * on the SDK and events reach it in posting order. String values given as maps or string pairs are
 * cut to 255 characters, and tracking and identity calls print errors instead of throwing them.
 */
package com.welveza.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.welveza.statistics.models.SensorDataConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataAnalysisManager {
    /**
     * Set by init as given, or to the application context by initConfig and initNewConfig; getAPI
     * passes it to the SDK on every call.
     */
    private Context mContext;
    /**
     * Read and written only inside the synchronized trackAppStart, so app_start is sent at most
     * once for the singleton.
     */
    private boolean isTrackAppStarted = false;
    /**
     * Bound to the looper of the sensor-data-tracker thread, where queued track runnables run one
     * at a time.
     */
    private Handler mWorkHandler;
    /**
     * Server URL given to SAConfigOptions when initConfig starts the SDK.
     */
    private String SA_SERVER_URL = "数据接收地址";

    /**
     * The thread is started before its looper is requested, because HandlerThread.getLooper
     * returns null for a thread that has not started.
     */
    private DataAnalysisManager() {
        HandlerThread mSensorDataTrackerThread = new HandlerThread("sensor-data-tracker");
        mSensorDataTrackerThread.start();
        mWorkHandler = new Handler(mSensorDataTrackerThread.getLooper());
    }

    public static DataAnalysisManager getInstance() {
        return DataAnalysisHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, lazily and thread-safely, without
     * explicit locking.
     */
    private static class DataAnalysisHolder {
        public static final DataAnalysisManager INSTANCE = new DataAnalysisManager();
    }

    /**
     * Only records the context; it starts nothing in the SDK.
     */
    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        mContext = context;
    }

    /**
     * Overwrites the caller's auto-track event type with 3 before starting. The SDK starts with
     * the context as passed, while mContext keeps its application context.
     */
    public void initNewConfig(Context context, SAConfigOptions configOptions) {
        configOptions.setAutoTrackEventType(3);
        mContext = context.getApplicationContext();
        SensorsDataAPI.startWithConfigOptions(context, configOptions);
    }

    public void initConfig(Context context, SensorDataConfig config) {

        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }

        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (TextUtils.isEmpty(config.getDebugMode())) {
            throw new IllegalArgumentException("debug mode is null");
        }

        mContext = context.getApplicationContext();

        // Mode strings other than the three listed fall to the default branch and keep DEBUG_OFF;
        // an empty or null mode was already rejected above.
        SensorsDataAPI.DebugMode debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
        switch (config.getDebugMode()) {
            case "debug_off":
                debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
                break;
            case "debug_only":
                debugMode = SensorsDataAPI.DebugMode.DEBUG_ONLY;
                break;
            case "debug_and_track":
                debugMode = SensorsDataAPI.DebugMode.DEBUG_AND_TRACK;
                break;
            default:
                break;
        }

        // The SDK starts with only the server URL; the debug mode is applied afterwards through
        // getAPI, which relies on mContext being set just above.
        SensorsDataAPI.startWithConfigOptions(mContext, new SAConfigOptions(SA_SERVER_URL));
        getAPI().setDebugMode(debugMode);
    }

    /**
     * Runs on the caller's thread. Properties pass through map2Json, so long strings are cut, and
     * a null value leaves its key out because Android's JSONObject.put removes the mapping for
     * null.
     */
    public void registerSuperProperties(Map<String, Object> properties) {
        if (getAPI() == null) {
            return;
        }

        try {
            getAPI().registerSuperProperties(map2Json(properties));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Being synchronized makes the check and the set one step, so concurrent first callers still
     * send a single app_start event; later calls return at once.
     */
    public synchronized void trackAppStart() {
        if (isTrackAppStarted) {
            return;
        }
        isTrackAppStarted = true;
        track("app_start");
    }

    /**
     * Runs on the caller's thread rather than the work handler, sends an empty property object,
     * and uses sharedInstance() without the stored context.
     */
    public void trackAppInstall() {
        try {
            JSONObject properties = new JSONObject();
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the SDK directly on the caller's thread; any error is printed and the call returns
     * normally.
     */
    public void login(String userId) {
        if (getAPI() == null) {
            return;
        }

        try {
            getAPI().login(userId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as login, but calls the SDK's identify with the id.
     */
    public void identifyUser(String userId) {
        if (getAPI() == null) {
            return;
        }

        try {
            getAPI().identify(userId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments alternate key and value, so trackPage("page", "home") posts page_view with {page:
     * "home"}.
     */
    public void trackPage(String... keyValues) {
        track("page_view", keyValues);
    }

    public void trackPage(Map<String, Object> keyValues) {
        track("page_view", keyValues);
    }

    public void trackShare(String... keyValues) {
        track("share", keyValues);
    }

    /**
     * The four arguments fill the share event's keys page, share_content, channel and result; a
     * null argument drops its key when map2Json builds the JSON.
     */
    public void trackShareContent(String page, String tag, String target, String result) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("share_content", tag);
        map.put("channel", target);
        map.put("result", result);

        trackShare(map);
    }

    public void trackShare(Map<String, Object> keyValues) {
        track("share", keyValues);
    }

    public void trackClick(String... keyValues) {
        track("click", keyValues);
    }

    /**
     * trackClickObjectId("42") posts a click event with {object_id: "42"}.
     */
    public void trackClickObjectId(String objectId) {
        trackClick("object_id", objectId);
    }


    /**
     * The map is converted inside the runnable, so it is read on the work thread when the event is
     * sent, not at call time.
     */
    public void track(final String event, final Map<String, Object> properties) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getAPI() == null) {
                        return;
                    }
                    getAPI().track(event, map2Json(properties));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void track(final String event, String... inArgs) {
        try {
            // Arguments must come in key/value pairs. ("page","home","id","7") gives two
            // properties, while an odd count such as ("page") throws; the outer catch prints that
            // and no event is sent.
            if (inArgs == null || inArgs.length % 2 != 0) {
                throw new IllegalArgumentException("Expected alternating event names and values");
            }
            String[] args = inArgs.clone();


            final JSONObject properties = new JSONObject();
            for (int i = 0; i < args.length; i += 2) {
                String eventName = args[i];
                String val = args[i + 1];

                // An empty key, or a NUL character in a key or value, rejects the whole call, not
                // just that pair. A 300-character value keeps its first 255 characters.
                if (eventName.length() == 0 || eventName.indexOf('\0') != -1 ||
                        val.indexOf('\0') != -1) {
                    throw new IllegalArgumentException("Unexpected track arguments: "
                            + eventName + ": " + val);
                }
                try {
                    if (val.length() > 255) {
                        val = val.substring(0, 255);
                    }
                    properties.put(eventName, val);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // Properties are built on the caller's thread; only the SDK call is deferred to the
            // work thread.
            mWorkHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (getAPI() == null) {
                            return;
                        }
                        getAPI().track(event, properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Values keep their own types and are not cut to 255 characters. Each key position must hold a
     * String, or the cast throws and the call is dropped. A call whose arguments are all Strings
     * resolves to the String overload instead.
     */
    public void track(final String event, Object... inArgs) {
        try {
            if (inArgs == null || inArgs.length % 2 != 0) {
                throw new IllegalArgumentException("Expected alternating event names and values");
            }
            Object[] args = inArgs.clone();


            final JSONObject properties = new JSONObject();
            for (int i = 0; i < args.length; i += 2) {
                String eventName = (String) args[i];
                Object val = args[i + 1];

                if (eventName.length() == 0 || eventName.indexOf('\0') != -1) {
                    throw new IllegalArgumentException("Unexpected track arguments: "
                            + eventName + ": " + val);
                }
                try {
                    properties.put(eventName, val);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            mWorkHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (getAPI() == null) {
                            return;
                        }
                        getAPI().track(event, properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an event with no properties; trackAppStart uses it for app_start.
     */
    private void track(final String event) {

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getAPI() == null) {
                        return;
                    }
                    getAPI().track(event);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new JSONObject one key at a time. A key whose put throws JSONException is skipped,
     * and the rest are still added. A String over 255 characters keeps its first 255; other values
     * pass through unchanged.
     */
    private JSONObject map2Json(Map<String, Object> properties) {
        JSONObject json = new JSONObject();
        for (String key : properties.keySet()) {
            try {
                Object value = properties.get(key);
                if (value != null) {
                    if (value instanceof String) {
                        String valueStr = (String) value;
                        if (valueStr.length() > 255) {
                            value = valueStr.substring(0, 255);
                        }
                    }
                }

                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Fetches the SDK's shared instance through mContext on every call; nothing is cached here.
     */
    private SensorsDataAPI getAPI() {
        return SensorsDataAPI.sharedInstance(mContext);
    }


}
