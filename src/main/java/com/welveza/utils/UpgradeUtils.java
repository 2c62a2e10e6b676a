/*
 * Runs the in-app upgrade: it shows an UpgradeDialog for an AppUpgrade, downloads the package when
 * the user picks upgrade, tracks progress and opens the system package installer on the file. All
 * state is static and shared: the dialog, the last context and upgrade info, the saved path, and
 * progress/count, which are -1 while no download is running. The download listener posts every
 * dialog update through TaskMan's handler. showUpgradeAlert reuses an existing dialog and opens it
 * at the stored progress, so a running download shows when the alert reopens.
 */
package com.welveza.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.solridex.httpclient.httpclient.DownloadFile;
import com.solridex.httpclient.httpclient.HttpClient;
import com.solridex.httpclient.httpclient.HttpResponse;
import com.solridex.httpclient.httpclient.onSimpleCallbackListener;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.AppUpgrade;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.UpgradeDialog;

import java.io.File;

public class UpgradeUtils {
    public static final String TASKMAN_PLATFORM = "android";
    private static Context mContext;
    private static String filePath;
    /**
     * Current and total from the last progress callback. They are public so other code can read
     * the download state.
     */
    public static int progress = -1;
    public static int count = -1;
    public static AppUpgrade mUpgradeInfo;
    private static UpgradeDialog upgradeDialog;
    // 下载部分
    private static onSimpleCallbackListener simpleCallbackListener = new onSimpleCallbackListener() {
        @Override
        public void onError(HttpResponse response, Exception e) {
            e.printStackTrace();
            // Progress is reset before the dialog shows the error, so reopening the alert after a
            // failure starts from idle.
            TaskMan.getHandler().post(() -> {
                setDownloadProcess(-1, -1);
                if (upgradeDialog != null) {
                    upgradeDialog.setError();
                }
                XToast.makeText(mContext, e.getMessage()).show();
            });
        }

        @Override
        public void onSuccess(HttpResponse response, DownloadFile file) throws Exception {
            // Saves the download under the external cache directory and records its path, so the
            // dialog's complete action can install it again later.
            file.saveToFile(mContext.getExternalCacheDir().getAbsolutePath());
            filePath = file.getFile().getAbsolutePath();
            // Two separate posts: the first sets the dialog to 100, and the second resets progress
            // and starts the installer. An install failure shows the dialog error and a toast.
            TaskMan.getHandler().post(() -> {
                if (upgradeDialog != null) {
                    upgradeDialog.setProgress(100);
                }
            });
            TaskMan.getHandler().post(() -> {
                try {
                    setDownloadProcess(-1, -1);
                    install(file.getFile().getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (upgradeDialog != null) {
                        upgradeDialog.setError();
                    }
                    XToast.makeText(mContext, e.getMessage()).show();
                }
            });
        }

        @Override
        public void onProcess(File file, int count, int current) throws Exception {
            TaskMan.getHandler().post(() -> {
                // Progress is stored only while a dialog exists. After destroyDialog, progress and
                // count keep their last values.
                if (upgradeDialog != null) {
                    setDownloadProcess(current, count);
                    upgradeDialog.setProgress(current, count);
                    // Resets progress at the last chunk, for example 5000 of 5000. A count of 0
                    // never counts as finished here.
                    if (current > 0 && current == count) {
                        setDownloadProcess(-1, -1);
                    }
                }
            });
        }
    };

    public static void showUpgradeAlert(Context context, AppUpgrade upgradeInfo) {
        mContext = context;
        mUpgradeInfo = upgradeInfo;
        // An existing dialog is reused as is, including this callback, which captured the
        // upgradeInfo it was built with. A later call with different info still shows the old text
        // and downloads from the first URL until destroyDialog clears the dialog.
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(context, upgradeInfo.getTitle(), upgradeInfo.getVersion(), upgradeInfo.getMsg(),
                    upgradeInfo.isForce(), new UpgradeDialog.UpgradeDialogCallback() {
                @Override
                public void upgrade() {
                    // Results arrive on the shared simpleCallbackListener above.
                    HttpClient.RequestGetFile(upgradeInfo.getUrl(), null, simpleCallbackListener);
                }

                @Override
                public void nextTime() {
                    destroyDialog();
                }

                @Override
                public void close() {
                    destroyDialog();
                }

                @Override
                public void complete() {
                    // Installs the last saved path. Before any download has succeeded, filePath is
                    // null and install returns without action.
                    install(filePath);
                }
            });
        }
        // Passes the stored state, -1 and -1 when idle, so a dialog reopened during a download
        // resumes at the latest reported position.
        upgradeDialog.showByProcess(progress, count);
    }

    public static void install(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(TaskMan.getApp(), TaskMan.getApp().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // FLAG_ACTIVITY_NEW_TASK, set above, is required because this starts the activity from the
        // application rather than from an Activity.
        XSLApplicationLike.getInstance().startActivity(intent);
    }

    private static void setDownloadProcess(int progress, int count) {
        UpgradeUtils.progress = progress;
        UpgradeUtils.count = count;
    }

    /**
     * Dropping the dialog makes the next showUpgradeAlert build a fresh one from its own
     * upgradeInfo.
     */
    public static void destroyDialog() {
        if (upgradeDialog != null) {
            upgradeDialog.onDestroy();
            upgradeDialog = null;
        }
    }
}
