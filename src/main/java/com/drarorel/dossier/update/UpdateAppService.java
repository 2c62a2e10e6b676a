package com.drarorel.dossier.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solridex.httpclient.httpclient.DownloadFile;
import com.solridex.httpclient.httpclient.HttpResponse;
import com.solridex.httpclient.httpclient.onSimpleCallbackListener;
import com.welveza.utils.UpgradeUtils;

import java.io.File;

/**
 * Downloads the APK of the "VersionInfo" extra into the app's external cache (under its download
 * folder, if it names one) and opens the installer on it; then stops.
 */
public class UpdateAppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        VersionInfo versionInfo = intent == null ? null : (VersionInfo) intent.getSerializableExtra("VersionInfo");
        if (versionInfo == null || versionInfo.getApk_path() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String folder = versionInfo.getDownLoadFileDir() == null ? "" : versionInfo.getDownLoadFileDir();
        final File dir = new File(getExternalCacheDir(), folder);
        dir.mkdirs();
        com.solridex.httpclient.httpclient.HttpClient.RequestGetFile(versionInfo.getApk_path(), null, new onSimpleCallbackListener() {
            @Override
            public void onSuccess(HttpResponse response, DownloadFile file) throws Exception {
                file.saveToFile(dir.getAbsolutePath());
                UpgradeUtils.install(file.getFile().getAbsolutePath());
                stopSelf(startId);
            }

            @Override
            public void onError(HttpResponse response, Exception e) {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
