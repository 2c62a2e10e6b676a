/*
 * Keeps a WebSocket connection open for a logged-in user and turns server pushes into local work.
 * start() restarts the Android service. onCreate starts a background handler thread with a
 * reconnect watchdog and registers on EventBus, and onStartCommand opens the socket on an RxJava
 * io thread. When the socket opens, the client sends the user's session key. Each incoming text is
 * parsed on the handler thread and dispatched by its type code to a sync download, follow-up
 * handlers, assistant handlers, a feedback flag or a session-invalid flag. onDestroy tears this
 * down.
 */
package com.drarorel.dossier.persistentconnection;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.FollowupMessageHelper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.persistentconnection.followup.jobs.AddNewMessageJob;
import com.drarorel.dossier.persistentconnection.followup.jobs.AddPatientJob;
import com.drarorel.dossier.sync.DownloadService;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.persistentconnection.WebSocketManager;
import com.welveza.persistentconnection.XslWebSocketClient;
import com.welveza.persistentconnection.XslWebSocketListener;
import com.welveza.utils.ShortcutBadgerUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PersistentConnectionService extends Service {
    /**
     * Message type codes matched against the incoming "type" field in onReceiveMessage. 401 is
     * handled as a message type like the others, not as a socket close code.
     */
    public static final int ERROR_CODE_SESSION_KEY_INVALID = 401;
    public static final String TAG = "PersistentConnectionService";
    public static final int NEED_SYNCHRONIZE = 1;
    public static final int FOLLOWUP_MESSAGE = 2;
    public static final int APRICOT_SECRETARY_MESSAGE = 3;
    public static final int FEEDBACK_UNREAD_MESSAGE = 4;

    /**
     * Handler on the "pcs" thread. It runs the watchdog, parses each incoming message and runs the
     * add-message and add-patient jobs, all one at a time.
     */
    private Handler handler;
    private Runnable runnable;
    private XslWebSocketClient webSocketClient;
    /**
     * Set when a 401 message arrives and cleared by any other accepted message. It is written on
     * the handler thread and read in onClose, so it is volatile.
     */
    private volatile boolean sessionKeyInvalid;

    /**
     * Does nothing when no user is logged in or there is no network. Otherwise it stops the
     * service first and then starts it again.
     */
    public static void start() {
        if (UserSystemUtil.hasUserLogin() && NetworkUtils.isNetworkConnected()) {
            PersistentConnectionService.stop();
            Intent intent = new Intent(XSLApplicationLike.getInstance(), PersistentConnectionService.class);
            XSLApplicationLike.getInstance().startService(intent);
        }
    }

    /**
     * Records a "pc_exit" event with the current user id on every call, including the one made
     * from start().
     */
    public static void stop() {
        Intent intent = new Intent(XSLApplicationLike.getInstance(), PersistentConnectionService.class);
        XSLApplicationLike.getInstance().stopService(intent);
        Map<String, Object> properties = new HashMap<>();
        properties.put("uid", UserSystemUtil.getCurrentUserId());
        MedChartDataAnalyzer.trackEvent("pc_exit", properties);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread("pcs");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Watchdog that acts only once a client exists, and reconnects when that client reports it
        // is not connected. It reposts itself, so after the first 5-second delay it runs every 15
        // seconds until onDestroy removes it.
        runnable = () -> {
            if (webSocketClient != null && !webSocketClient.isConnect()) {
                stopConnection();
                startConnection();
            }
            handler.postDelayed(runnable, 15 * 1000);
        };
        handler.postDelayed(runnable, 5000);
        // Lets onEventMainThread receive main-tab events for as long as the service lives.
        EventBus.getDefault().register(PersistentConnectionService.this);
        Map<String, Object> properties = new HashMap<>();
        properties.put("uid", UserSystemUtil.getCurrentUserId());
        MedChartDataAnalyzer.trackEvent("pc_connected", properties);
    }

    @SuppressLint("CheckResult")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        // startConnection takes the service lock and does network work, so it runs on an io
        // scheduler thread rather than the main thread, where Android calls onStartCommand.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                startConnection();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shares the service lock with startConnection, so a disconnect never runs in the middle of a
     * connect on another thread.
     */
    private synchronized void stopConnection() {
        if (webSocketClient != null) {
            webSocketClient.disconnect();
        }
    }

    @SuppressLint("CheckResult")
    private synchronized void startConnection() {
        // The callers are the io thread from onStartCommand, the watchdog and the pong timeout,
        // and the lock keeps them from building two clients at once. Without a login or a network,
        // nothing is opened and any existing client is left as it is.
        if (UserSystemUtil.hasUserLogin() && !NetworkUtils.noNetworkConnection()) {
            // Disconnects the previous client before replacing the reference, so the replaced
            // client is not left connected.
            stopConnection();
            WebSocketManager webSocketManager = new WebSocketManager(AppUrls.PERSISTENT_CONNECTION_HOST);
            webSocketClient = webSocketManager.connect(new XslWebSocketListener() {
                @Override
                public void onOpen() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The first frame sent after opening is a JSON object whose "sessionKey"
                        // holds the user token.
                        jsonObject.put("sessionKey", UserSystemUtil.getUserToken());
                        webSocketClient.sendMessage(jsonObject.toString());
                        // Tells subscribers the link is back, using the NET_CHANGE code.
                        EventBus.getDefault().post(new EventMessage.FollowupPersistentConnectionEventMessage(EventMessage.FollowupPersistentConnectionEventMessage.FOLLOWUP_PERSISTENT_CONNECTION_EVENT_NET_CHANGE));
                    } catch (Exception e) {
                        Log.d(TAG, Log.getStackTraceString(e));
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }

                @SuppressLint("CheckResult")
                @Override
                public void onMessage(String message) {
                    // Parsing runs on the handler thread, in arrival order. Any throw, including one from
                    // onReceiveMessage, is caught here and the message is dropped. Both "type"
                    // (int) and "message" (string) are required.
                    Observable.create(subscriber -> {
                        try {
                            JSONObject messageJson = new JSONObject(message);
                            messageJson.put("userid", UserSystemUtil.getCurrentUserId());
                            PersistentConnectionMessage persistentConnectionMessage = new PersistentConnectionMessage();
                            persistentConnectionMessage.setMessageType(messageJson.getInt("type"));
                            persistentConnectionMessage.setMessageContent(messageJson.getString("message"));
                            onReceiveMessage(persistentConnectionMessage);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.from(handler::post)).subscribe();
                }

                @Override
                public void onClose(int code, String reason) {
                    // Shows the toast only if the last accepted message before the close had type
                    // 401.
                    if (sessionKeyInvalid) {
                        ToastWrapper.showText(getString(R.string.session_key_invalid));
                    }
                }

                @Override
                public void onReceivedPongTimeout() {
                    // Uses the same stop-then-start sequence as the watchdog to reconnect.
                    stopConnection();
                    startConnection();
                }
            });
        }
    }

    private void onReceiveMessage(PersistentConnectionMessage persistentConnectionMessage) {
        String message = persistentConnectionMessage.getMessageContent();
        // The content is itself JSON. Its user id is compared as a string with the current user,
        // and a message for another user is dropped before any flag changes.
        SynchronizeMessage synchronizeMessage = new Gson().fromJson(message, SynchronizeMessage.class);
        if (!UserSystemUtil.getCurrentUserId().equals(String.valueOf(synchronizeMessage.getUserId()))) {
            return;
        }
        // Any accepted message clears the flag, so it stays set for onClose only when the latest
        // accepted message was a 401.
        sessionKeyInvalid = false;
        switch (persistentConnectionMessage.getMessageType()) {
            case NEED_SYNCHRONIZE:
                // A sync that is already running makes this push a no-op.
                if (Global.isSynchronizing()) {
                    break;
                }
                int versionBelow = synchronizeMessage.getVersion();
                MedicalRecordDao medicalRecordDao = MedicalRecordDao.getInstance();
                String userId = synchronizeMessage.getUid();
                String version = medicalRecordDao.findVer(userId);
                int versionAbove = StringUtils.convertToInt(version, 0);
                // Skips the download when the local version is at least the pushed one, unless the
                // pushed version is 0, which always proceeds. For example, pushed 12 with local
                // "10" gives 10 < 12, so the download goes ahead; pushed 12 with local "15" skips.
                // 0 is the fallback given for a local value that cannot be converted.
                if (versionAbove >= versionBelow && versionBelow != 0) {
                    break;
                }
                // Even when a download is due, it starts only on Wi-Fi, 3G or 4G.
                if (NetworkUtils.isWifi() || NetworkUtils.is3G() || NetworkUtils.is4G()) {
                    DownloadService.start();
                }
                break;
            case FOLLOWUP_MESSAGE:
                // Any throw in this block, such as a missing messageType or patientGroupId, is
                // caught here, so a bad follow-up push drops only itself.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String messageType = jsonObject.getString("messageType");
                    switch (messageType) {
                        case "addMessage":
                            // addMessage and addPatient run on the handler thread, one after
                            // another together with the watchdog. The remaining follow-up types
                            // run directly while the message is parsed.
                            handler.post(new AddNewMessageJob(message));
                            break;
                        case "addPatient":
                            handler.post(new AddPatientJob(message));
                            break;
                        case "updatePatient":
                            FollowupMessageHelper.updatePatientMessageHandle(message);
                            break;
                        case "removePatient":
                            FollowupMessageHelper.removePatientMessageHandle(jsonObject.getString("patientGroupId"));
                            break;
                        case "groupMessage":
                            FollowupMessageHelper.addGroupMessageHandle();
                            break;
                        default:
                            break;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            case APRICOT_SECRETARY_MESSAGE:
                // Only JSONException is caught here. Anything else thrown by the handler rises to
                // the catch in onMessage, which drops the message the same way.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String messageType = jsonObject.getString("messageType");
                    switch (messageType) {
                        case "addAssistantMsg":
                        case "addAssistantPushMsg":
                            FollowupMessageHelper.addAssistantMessageHandle(message);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FEEDBACK_UNREAD_MESSAGE:
                // The event is posted before the tip flag is stored.
                EventBus.getDefault().post(new EventMessage.MainTabEventMessage(EventMessage.MainTabEventMessage.EVENT_MAIN_TAB_FEEDBACK_ADD_MESSAGE));
                MySharedPreferences.setFeedBackMessageTip(true);
                break;
            case ERROR_CODE_SESSION_KEY_INVALID:
                sessionKeyInvalid = true;
                break;
            default:
                break;
        }

    }

    /**
     * EventBus calls this on the main thread. Only the follow-up count code is handled, and its
     * value must be an Integer because it is cast directly.
     */
    public void onEventMainThread(EventMessage.MainTabEventMessage mainTabEventMessage) {
        switch (mainTabEventMessage.getType()) {
            case EventMessage.MainTabEventMessage.EVENT_MAIN_TAB_FOLLOWUP_MESSAGE_COUNT:
                ShortcutBadgerUtil.showFollowUpBadgeCount((Integer) mainTabEventMessage.getValue());
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Disconnects first, then removes the watchdog so it cannot post again. quitSafely lets
        // messages already due on the handler thread run before the thread ends.
        stopConnection();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.getLooper().quitSafely();
        }
        Log.e(TAG, "onDestroy: pc_exit");
        Map<String, Object> properties = new HashMap<>();
        properties.put("uid", UserSystemUtil.getCurrentUserId());
        MedChartDataAnalyzer.trackEvent("pc_disconnected", properties);
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
