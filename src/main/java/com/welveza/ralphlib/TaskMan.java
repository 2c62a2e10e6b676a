/*
 * Static hub that asks the server for pending tasks and runs them through registered Actions. init
 * stores the Application and the listener, registers the default actions and the dialog plugin,
 * starts activity tracking and replays any findTask calls made before init. findTask may first
 * report a finished update, then posts the query. Matched events become ActionRunnables in
 * messageQueue, and when the queue drains it calls taskFinish, as does a failed or empty response.
 * taskFinish runs any stored reboot event and onComplete on the main thread. All state is static
 * and shared by every caller.
 */
package com.welveza.ralphlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solridex.httpclient.httpclient.HttpClient;
import com.solridex.httpclient.httpclient.HttpResponse;
import com.solridex.httpclient.httpclient.onSimpleCallbackListener;
import com.welveza.ralphlib.action.Action;
import com.welveza.ralph.action.FileManager;
import com.welveza.ralphlib.action.NoticeMsg;
import com.welveza.ralph.action.UpdateAppVersion;
import com.welveza.ralphlib.action.UploadDBSP;
import com.welveza.ralphlib.module.BaseRequest;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.module.CacheRequest;
import com.welveza.ralphlib.module.Report;
import com.welveza.ralphlib.module.RequestAppUpgrade;
import com.welveza.ralphlib.mq.ActionRunnable;
import com.welveza.ralphlib.mq.MessageQueue;
import com.welveza.ralphlib.plugin.ShowDialogPlugin;
import com.welveza.ralphlib.plugin.onRalphPlugin;
import com.welveza.ralphlib.utils.Utils;
import com.welveza.ralphlib.utils.onSimpleActivityLifecycleCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskMan {
    private static Application app;
    private static Handler handler;
    /**
     * Maps an event type from the server to the Action that runs it; checkInitAction fills types
     * 1, 2, 4 and 5 on each init, replacing whatever putAction stored for those keys earlier.
     */
    private static HashMap<Integer, Action> actionHashMap = new HashMap<>();
    /**
     * Plugins looked up by name; the dialog plugin is stored under its simple class name, which is
     * how defaultReboot finds it.
     */
    private static HashMap<String, onRalphPlugin> plugins = new HashMap<>();
    private static onPrepareInfoListener onPrepareInfoListener;
    /**
     * One header map shared by every request; init replaces it, and onNetPrepare gets this same
     * instance, so anything it adds stays for later requests.
     */
    private static Map<String, String> headers = new HashMap<>();
    private static MessageQueue messageQueue = new MessageQueue<>(1);
    /**
     * Held until the next taskFinish, which runs it and then clears it.
     */
    private static BaseResult.Event rebootEvent;
    /**
     * Requests made before init are parked here; the list is also the lock that orders caching
     * against the replay in init.
     */
    private static List<CacheRequest> cacheRequestList = new ArrayList<>();
    private static onSimpleActivityLifecycleCallbacks activityLifecycleCallbacks=new onSimpleActivityLifecycleCallbacks();
    public static void addIgnore(String ignorename){
        // Null or blank names are ignored.
        if (ignorename!=null&&ignorename.trim().length()>0){
            activityLifecycleCallbacks.addIgnore(ignorename);
        }
    }

    public static void init(final Application app, onPrepareInfoListener onPrepareInfoListener) {
        TaskMan.app = app;
        // Order matters: the listener and handler must exist before the cached requests are
        // replayed, because findTask and taskFinish use them.
        TaskMan.onPrepareInfoListener = onPrepareInfoListener;
        handler = new Handler(Looper.getMainLooper());
        headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        checkInitAction();
        // Each time the queue drains, the round is closed the same way as a failed query.
        messageQueue.setCompleteListener(app, () -> {
            taskFinish();
        });
        //添加activity监听，用于获取Activity对象
        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        synchronized (cacheRequestList) {
            if (cacheRequestList.size() > 0) {
                // Replayed in arrival order; findTask re-enters this same lock, which Java allows,
                // and now finds app set, so nothing is cached again before the clear.
                for (int i = 0; i < cacheRequestList.size(); i++) {
                    CacheRequest cacheRequest = cacheRequestList.get(i);
                    findTask(cacheRequest.getContext(), cacheRequest.getBaseRequest());
                }
                cacheRequestList.clear();
            }
        }
    }


    /**
     * Points the default, production and QA base URLs at one address, then calls setModeUrl before
     * the regular init.
     */
    public static void init(Application app, String baseUrl, onPrepareInfoListener onPrepareInfoListener) {
        BaseConfigs.BASE_URL = baseUrl;
        BaseConfigs.BASE_URL_PROD = baseUrl;
        BaseConfigs.BASE_URL_QA = baseUrl;
        BaseConfigs.setModeUrl();
        init(app, onPrepareInfoListener);
    }


    /**
     * Keeps the existing Action and returns false when the type is taken and force is false;
     * otherwise it stores the action and returns true. Example: putAction(1, a, false) after init
     * returns false, since init registers type 1.
     */
    public static boolean putAction(int type, Action action, boolean force) {
        if (actionHashMap.containsKey(type) && !force) {
            return false;
        } else {
            actionHashMap.put(type, action);
            return true;
        }
    }

    public static onRalphPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public static void putPlugin(String name, onRalphPlugin onRalphPlugin) {
        plugins.put(name, onRalphPlugin);
    }

    public static void setDebugMode(boolean isDebugMode) {
        BaseConfigs.setDebugMode(isDebugMode);
    }

    public static void setDevMode() {
        BaseConfigs.setDevMode();
    }

    public static boolean isDebugMode() {
        return BaseConfigs.isDebugMode();
    }

    public static onPrepareInfoListener getOnPrepareInfoListener() {
        return onPrepareInfoListener;
    }

    public static Context getApp() {
        return app;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * 使用全局Context查询任务
     */
    @Deprecated
    public static void findTask(BaseRequest baseRequest) {
        findTask(getApp(), baseRequest);
    }

    /**
     * 查询任务
     */
    public static void findTask(Context context, BaseRequest baseRequest) {
        synchronized (cacheRequestList) {
            // Before init there are no listener or headers, so the request is cached with its
            // Context and run later by init.
            if (app == null) {
                cacheRequestList.add(new CacheRequest(context, baseRequest));
                System.out.println("cacheRequestList" + cacheRequestList);
                return;
            }
        }
        onPrepareInfoListener.onNetPrepare(headers, baseRequest);
        // When a stored update event exists, its id (index 0) and uid (index 1) go out as an
        // upgrade report first; the task query follows whether that report succeeds or fails.
        List<String> item = Utils.getUpdateEventUid();
        if (item != null) {
            final String eventId = item.get(0);
            if (eventId != null) {
                Report report = new Report(eventId, 1);
                report.setUid(item.get(1));
                report.setResultStr("升级成功");
                List<Report> reports = new ArrayList<>();
                reports.add(report);
                sendReport(reports, new onSimpleCallbackListener() {
                    @Override
                    public void onSuccess(HttpResponse response) throws Exception {
                        findTask2(context, baseRequest);
                    }

                    @Override
                    public void onError(HttpResponse error, Exception e) {
                        findTask2(context, baseRequest);
                    }
                });
            }
        } else {
            findTask2(context, baseRequest);
        }
    }


    /**
     * Hands the raw response to the caller: unlike findTask it skips onNetPrepare, caching before
     * init and dispatching, so no taskFinish follows.
     */
    public static void findTaskWithResult(BaseRequest baseRequest, onSimpleCallbackListener callbackListener) {
        String json = onPrepareInfoListener.onObject2JsonString(baseRequest);
        HttpClient.setTimeout(5000);
        HttpClient.RequestPOST(BaseConfigs.FIND_TASK_URL, headers, json, callbackListener);
    }

    /**
     * Same pattern for the upgrade endpoint; the caller handles the raw response.
     */
    public static void findUpgradeInfo(RequestAppUpgrade requestAppUpgrade, onSimpleCallbackListener callbackListener) {
        String json = onPrepareInfoListener.onObject2JsonString(requestAppUpgrade);
        HttpClient.setTimeout(5000);
        HttpClient.RequestPOST(BaseConfigs.UPGRADE_URL, headers, json, callbackListener);
    }

    /**
     * Every outcome either dispatches the events or ends the round: a network error and a response
     * whose isSuccessed is false both call taskFinish.
     */
    private static void findTask2(final Context context, BaseRequest baseRequest) {
        String json = onPrepareInfoListener.onObject2JsonString(baseRequest);
        HttpClient.setTimeout(5000);
        HttpClient.RequestPOST(BaseConfigs.FIND_TASK_URL, headers, json, new onSimpleCallbackListener() {
            @Override
            public void onError(HttpResponse error, Exception e) {
                e.printStackTrace();
                taskFinish();
            }

            @Override
            public void onSuccess(HttpResponse response) throws Exception {
                // Parsed with the host app's JSON converter from onPrepareInfoListener.
                BaseResult baseResult = onPrepareInfoListener.onJsonString2Object(response.getBodyStr(), BaseResult.class);
                if (baseResult.isSuccessed()) {
                    dispatcher(context, baseResult);
                } else {
                    taskFinish();
                }
            }
        });
    }


    public static Activity getActivityForNotStop() {
        return activityLifecycleCallbacks.getActivityForNotStop();
    }

    /**
     * 默认的重启方法，实际上并未重启，只是关闭进程
     */
    public static void defaultReboot(Context context, BaseResult.Event event) {
        // Runs only if a dialog plugin is registered under ShowDialogPlugin's simple name,
        // otherwise it does nothing. A forced reboot asks for one button, otherwise two, and only
        // a reply whose button equals button_ok, ignoring case, kills this process.
        onRalphPlugin showDialogPlugin = TaskMan.getPlugin(ShowDialogPlugin.class.getSimpleName());
        if (showDialogPlugin != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("context", context);
            map.put("dialog_button_text_ok", "立刻");
            map.put("dialog_button_text_cancel", "稍后");
            map.put("dialog_title", "提示");
            map.put("dialog_content", event.getEventRule().getReboot().getRebootMsg());
            map.put("dialog_button_mode", event.getEventRule().getReboot().isForceReboot() ? "dialog_button_mode_one" : "dialog_button_mode_two");
            showDialogPlugin.doAction(map, params -> {
                if ("button_ok".equalsIgnoreCase((String) params.get("button"))) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });
        }
    }

    public static BaseRequest getPrepareRequest() {
        return new BaseRequest();
    }

    public static BaseRequest getPrepareRequestWithNetPrepare() {
        // A fresh request filled in by onNetPrepare, which also sees the shared headers.
        BaseRequest baseRequest = getPrepareRequest();
        onPrepareInfoListener.onNetPrepare(headers, baseRequest);
        return baseRequest;
    }


    public static void setRebootEvent(BaseResult.Event rebootEvent) {
        TaskMan.rebootEvent = rebootEvent;
    }

    public static void taskFinish() {
        // Posted to the main-thread handler so that onReboot and onComplete run there. The reboot
        // event is cleared before onComplete so the next round does not run it again, and any
        // exception is printed, not thrown to the looper.
        getHandler().post(() -> {
            try {
                if (rebootEvent != null) {
                    onPrepareInfoListener.onReboot(rebootEvent);
                }
                rebootEvent = null;
                onPrepareInfoListener.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void sendReport(List<Report> reports, onSimpleCallbackListener callbackListener) {
        // Builds a fresh request with onNetPrepare data, the client unicode from BaseConfigs and
        // the reports. A null callback is swapped for an empty listener, so the post still goes
        // out.
        BaseRequest baseRequest = getPrepareRequest();
        onPrepareInfoListener.onNetPrepare(headers, baseRequest);
        baseRequest.setClientUnicode(BaseConfigs.getClientUnicode());
        baseRequest.setReports(reports);
        String json = onPrepareInfoListener.onObject2JsonString(baseRequest);
        HttpClient.RequestPOST(BaseConfigs.MODIFY_TASK_URL, headers, json, callbackListener == null ? new onSimpleCallbackListener() {
        } : callbackListener);
    }

    /**
     * 分派流程
     */
    private static void dispatcher(Context context, BaseResult baseResult) {
        // Missing or empty data ends the round at once.
        if (baseResult.getData() == null || baseResult.getData().isEmpty()) {
            taskFinish();
            return;
        }
        List<ActionRunnable> runnables = new ArrayList<>();
        // Events whose type has no registered Action are skipped silently; each match gets its own
        // ActionRunnable with the event and the Context.
        for (BaseResult.Event event : baseResult.getData()) {
            Action action = actionHashMap.get(event.getType());
            if (action != null) {
                runnables.add(new ActionRunnable(action, context, event));
            }
        }
        // The batch goes in at once: a first task that interrupts and ends before the rest were
        // added one by one did not stop them.
        messageQueue.addEvents(runnables);
    }

    private static void checkInitAction() {
        // Runs on every init, so custom actions for these four types must be set with putAction
        // after init.
        actionHashMap.put(1, new UpdateAppVersion());
        actionHashMap.put(2, new UploadDBSP());
        actionHashMap.put(5, new NoticeMsg());
        actionHashMap.put(4, new FileManager());
        TaskMan.putPlugin(ShowDialogPlugin.class.getSimpleName(), new ShowDialogPlugin());
    }


}
