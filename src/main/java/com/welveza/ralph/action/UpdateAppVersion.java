package com.welveza.ralph.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.solridex.httpclient.httpclient.DownloadFile;
import com.solridex.httpclient.httpclient.HttpClient;
import com.solridex.httpclient.httpclient.HttpResponse;
import com.solridex.httpclient.httpclient.onSimpleCallbackListener;
import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.action.Action;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.module.Report;
import com.welveza.ralphlib.onTaskCompleteListener;
import com.welveza.ralphlib.utils.Utils;
import com.obleren.xDesign.alert.UpgradeDialog;

import java.io.File;
import java.io.Serializable;

public class UpdateAppVersion implements Action {
    private onTaskCompleteListener onTaskCompleteListener;
    private UpgradeDialog upgradeDialog;
    private Report report;
    public final static int ACTION = 1;

    public static class UpdateAppVersionEntry implements Serializable {
        private String appVersionCode;
        private String appVersion;
        private String msg;
        private String url;
        private boolean isForce;
        private String updateTime;

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getUrl() {
            return url;
        }

        public UpdateAppVersionEntry setUrl(String url) {
            this.url = url;
            return this;
        }

        public String getAppVersionCode() {
            return appVersionCode;
        }

        public void setAppVersionCode(String appVersionCode) {
            this.appVersionCode = appVersionCode;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public boolean isIsForce() {
            return isForce;
        }

        public void setIsForce(boolean isForce) {
            this.isForce = isForce;
        }

        @Override
        public String toString() {
            return "UpdateAppVersionEntry{" +
                    "appVersionCode='" + appVersionCode + '\'' +
                    ", appVersion='" + appVersion + '\'' +
                    ", msg='" + msg + '\'' +
                    ", url='" + url + '\'' +
                    ", isForce=" + isForce +
                    '}';
        }
    }


    boolean interrupt = false;

    @Override
    public void doAction(final Context context, final BaseResult.Event dataBean) {
        this.report = new Report(dataBean.getUid(), 1);
        final UpdateAppVersionEntry entry =
                TaskMan.getOnPrepareInfoListener().onJsonString2Object(dataBean.getEventJson(),
                        UpdateAppVersionEntry.class);
        interrupt = entry.isForce;
//interrupt 强制更新
        String info = "版本:" + entry.getAppVersion() + "\r\n" +
                "更新时间:" + entry.getUpdateTime() + "\r\n" +
                "更新说明:" + "\r\n" +
                entry.getMsg();

        TaskMan.getHandler().post(new Runnable() {
            @Override
            public void run() {
                upgradeDialog = new UpgradeDialog(context, "发现新版本", entry.getAppVersion(), entry.getMsg(), entry.isForce, new UpgradeDialog.UpgradeDialogCallback() {
                    @Override
                    public void upgrade() {
                        download(context, entry, dataBean);
                    }

                    @Override
                    public void close() {

                    }

                    @Override
                    public void complete() {

                    }

                    @Override
                    public void nextTime() {

                    }
                });
                upgradeDialog.show();
            }
        });

    }


    @Override
    public void doCompleteListener(onTaskCompleteListener onTaskCompleteListener) {
        this.onTaskCompleteListener = onTaskCompleteListener;
    }

    private void download(Context context, UpdateAppVersionEntry entry, BaseResult.Event dataBean) {
        HttpClient.RequestGetFile(entry.getUrl(), null, new onSimpleCallbackListener() {
            @Override
            public void onSuccess(HttpResponse response, DownloadFile file) throws Exception {
                file.saveToFile(context.getExternalCacheDir().getAbsolutePath());
                TaskMan.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (upgradeDialog != null)
                            upgradeDialog.setProgress(100);
                    }
                });
                TaskMan.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long appVersionCode = Long.parseLong(entry.appVersionCode);
                            install(file.getFile().getAbsolutePath(), appVersionCode);
                            onTaskCompleteListener.onComplete(report.setResult(0).setResultStr("自动安装App"),
                                    dataBean.getEventRule());
                        } catch (Exception e) {
                            e.printStackTrace();
                            onTaskCompleteListener.onComplete(report.setResultStr("安装失败：" + e.getLocalizedMessage()).setResult(-1),
                                    dataBean.getEventRule());
                        }
                    }
                }, 500);

            }

            @Override
            public void onError(HttpResponse response, Exception e) {
                onTaskCompleteListener.onComplete(report.setResultStr("下载失败：" + e.getLocalizedMessage()).setResult(-1),
                        dataBean.getEventRule());
                e.printStackTrace();
                if (upgradeDialog != null)
                    upgradeDialog.setError();
            }

            @Override
            public void onProcess(File file, final int totalLength, final int processLength) throws Exception {
                super.onProcess(file, totalLength, processLength);
                TaskMan.getHandler().post(() -> {
                    if (upgradeDialog != null)
                        upgradeDialog.setProgress(processLength, totalLength);

                });
            }
        });
    }

    private void install(String apkFilePath, long appVersionCode) {
        File apkFile = new File(apkFilePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri =
                    FileProvider.getUriForFile(TaskMan.getApp(), TaskMan.getApp().getPackageName() +
                            ".fileprovider", apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        Utils.setUpdateFlag(report.getEventUid(), report.getUid(), appVersionCode);

        TaskMan.getApp().startActivity(intent);
    }
}
