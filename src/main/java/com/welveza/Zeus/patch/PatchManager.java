/*
 * Checks a server for a hot-fix patch and downloads it when the file on disk does not match.
 * checkHotFix posts work to the worker handler. That work POSTs the client type, app version and
 * current patch version, parses the JSON reply with Gson, and passes any patch whose MD5 differs
 * from the local file to downloadPatch, which runs as a second task on the same handler. After a
 * verified download of a patch not marked as background, showRestartDialog moves to the main
 * handler to open UpdateDialogActivity. The static filePath is shared by all of these steps and
 * persists between calls.
 */
package com.welveza.Zeus.patch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.welveza.Zeus.Utils.ApiData;
import com.welveza.Zeus.Utils.FileUtils;
import com.welveza.Zeus.Utils.HttpUtils;
import com.welveza.Zeus.Utils.NetworkUtils;
import com.welveza.Zeus.Utils.SharedPreferenceUtils;
import com.welveza.Zeus.activity.UpdateDialogActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Manager patch worker.
 */
public class PatchManager {

    public final static String PACKAGE_NAME_EPOCKET = "com.Drarorel_epocket";
    public final static String PACKAGE_NAME_MED_CHART = "com.drarorel.dossier";

    /**
     * Set only inside checkHotFix's worker task. downloadPatch, isFileValid callers and
     * getPatchVersion all read this shared value instead of recomputing it.
     */
    private static String filePath;

    /**
     * entry method
     *
     * @param context app context
     */
    public static void checkHotFix(final Context context, final Handler mainHandler, final Handler workerHandler) {
        // The application context is captured so the posted tasks and the later activity start do
        // not hold the caller's context.
        final Context applicationContext = context.getApplicationContext();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetworkUtils.isNetworkConnected(applicationContext)) {
                        // getParameters runs before filePath is assigned on the next line, so
                        // getPatchVersion sees whatever filePath held when the call started.
                        String result = HttpUtils.okHttpPost(ApiData.HOTFIX_URL, getParameters(applicationContext));
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            PatchInfoHttpResult patchInfoHttpResult = gson.fromJson(result, PatchInfoHttpResult.class);
                            // A download needs three things: a parseable reply, a true result flag
                            // and a non-null obj. Any other reply ends the check quietly.
                            if (patchInfoHttpResult != null && patchInfoHttpResult.result && patchInfoHttpResult.getObj() != null) {
                                PatchInfoHttpResult.PatchInfo patchInfo = patchInfoHttpResult.getObj();
                                filePath = getPatchFilePath(applicationContext);
                                // A local file whose MD5 already equals the server signature is
                                // treated as current, so nothing is downloaded again.
                                if ((patchInfo != null) && !isFileValid(patchInfo.getSignature(), filePath)) {
                                    downloadPatch(patchInfo, applicationContext, workerHandler, mainHandler);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private static List<BasicNameValuePair> getParameters(Context context) {
        List<BasicNameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("clientType", "android"));
        parameters.add(new BasicNameValuePair("targetVersion", getAppVersionWithoutDebug(context)));
        parameters.add(new BasicNameValuePair("patchVersion", getPatchVersion(context)));
        return parameters;
    }

    /**
     * Reports "0" unless the stored patch info exists, its file exists, and that file's MD5
     * matches the stored signature. This lets the server offer the patch again when the file is
     * missing or corrupted.
     */
    private static String getPatchVersion(Context context) {
        PatchInfoHttpResult.PatchInfo patchInfo = SharedPreferenceUtils.getPatchInfo(context);
        String patchVersion = "0";
        if (patchInfo != null
                && !FileUtils.notExists(filePath)
                && isFileValid(patchInfo.getSignature(), filePath)) {
            patchVersion = patchInfo.getPatchVersion() + "";
        }
        return patchVersion;
    }

    private static void downloadPatch(final PatchInfoHttpResult.PatchInfo patchInfo, final Context context, final Handler workerHandler, final Handler mainHandler) {
        // Posted as a separate task, so on a single-threaded worker handler it runs after the
        // current check task returns.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(patchInfo.getFileUrl()).addHeader("Content-Type", "application/zip").build();
                    OkHttpClient client = new OkHttpClient();
                    Response response = client.newCall(request).execute();
                    InputStream inputStream = response.body().byteStream();
                    FileUtils.write(inputStream, filePath);
                    // The patch info is saved before the file is verified. A bad download
                    // therefore leaves stored info whose signature fails, and getPatchVersion
                    // keeps reporting "0".
                    SharedPreferenceUtils.setPatchInfo(context, patchInfo);
                    if (isFileValid(patchInfo.getSignature(), filePath)
                            && !patchInfo.isInBackground()) {
                        showRestartDialog(context, mainHandler, patchInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns false when the signature is null, because equals(null) is false for a String.
     */
    private static boolean isFileValid(String signature, String filePath) {
        return FileUtils.getMd5ByFile(filePath).equals(signature);
    }

    private static void showRestartDialog(final Context context, final Handler mainHandler, final PatchInfoHttpResult.PatchInfo patchInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, UpdateDialogActivity.class);
                intent.putExtra("PATCH_INFO", patchInfo);
                // FLAG_ACTIVITY_NEW_TASK is required because the context here is the application
                // context, not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * get the version name of app without the debug suffix.
     *
     * @param context context
     * @return the version name of app.
     */
    private static String getAppVersionWithoutDebug(Context context) {
        // Example: "3.2.0-debug" becomes "3.2.0", so debug and release builds ask the server for
        // the same target version.
        String versionName = getAppVersionName(context);
        if (versionName.contains("-debug")) {
            versionName = versionName.replace("-debug", "");
        }
        return versionName;
    }

    /**
     * Any lookup failure is swallowed and yields an empty string.
     */
    private static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * The version name is part of the path, for example filesDir +
     * "/welveza/patch/3.2.0/patch.jar", so each app version keeps its own patch. The first package
     * name is matched exactly and the second ignores case. Any other package, or a failure, yields
     * an empty path.
     */
    private static String getPatchFilePath(Context context) {
        String patchFileDir = "";

        try {
            String packageName = context.getPackageName();
            if (PACKAGE_NAME_MED_CHART.equals(packageName)) {
                patchFileDir = context.getFilesDir()
                        + "/welveza/patch/" + getAppVersionName(context) + "/patch.jar";
            } else if (PACKAGE_NAME_EPOCKET.equalsIgnoreCase(packageName)) {
                patchFileDir = context.getFilesDir()
                        + "/ApricotforestEPacketV2/patch/" + getAppVersionName(context) + "/patch.jar";
            }
        } catch (Exception e) {
        }
        return patchFileDir;
    }
}
