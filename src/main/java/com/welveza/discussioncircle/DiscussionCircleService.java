/*
 * Keeps a locally unpacked discussion-circle resource package in step with the server in three
 * chained background stages. Each start command runs a version check that sends the installed
 * version and the session key. If the parsed reply needs an update, the raw reply is stored as
 * pending JSON and the package is downloaded to the zip directory. The file's MD5 is then compared
 * with the one in the pending JSON, and on a match the package is unpacked into the asset
 * directory and the pending JSON becomes the current one. Each stage's onPostExecute starts the
 * next, and all stages share one SharedPreferences file.
 */
package com.welveza.discussioncircle;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.discussioncircle.domain.ZipResponse;
import com.welveza.discussioncircle.domain.ZipVersionInfo;
import com.welveza.discussioncircle.helper.FileHelper;
import com.welveza.discussioncircle.util.MD5Util;
import com.obleren.base.utils.PropertyUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipUtil;

public class DiscussionCircleService extends Service {
    private static final String SESSION_KEY = "sessionKey";
    private DownloadZipTask downloadZipTask;
    private UnZipTask unZipTask;
    private CheckZipVersionTask checkZipVersionTask;
    public static final String JSON_RESPONSE = "json_response";
    public static final String JSON_RESPONSE_TEMP = "json_response_temp";
    public static final String DISCUSSION_CIRCLE = "discussion_circle";

    /**
     * The session key travels as an Intent extra; getSessionKey turns a missing or empty one into
     * an empty header value.
     */
    public static void start(Context context, String sessionKey) {
        Intent intent = new Intent(context, DiscussionCircleService.class);
        intent.putExtra(SESSION_KEY, sessionKey);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        // A null intent, which the system may deliver when it restarts the service, skips the
        // check; any other start command tries to launch one.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        checkZipVersion(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keeps at most one check at a time. A new task is executed on first use, and a finished task
     * is replaced by a new one that is executed. While a task is still running the call is
     * dropped, not queued. execute moves the status past PENDING, so the first-use branch never
     * reaches the second execute. downloadZip and doUnZip follow the same pattern.
     */
    private void checkZipVersion(final Intent intent) {
        if (checkZipVersionTask == null) {
            checkZipVersionTask = new CheckZipVersionTask();
            checkZipVersionTask.execute(intent);
        }
        if (checkZipVersionTask.getStatus() == AsyncTask.Status.FINISHED) {
            checkZipVersionTask = new CheckZipVersionTask();
        }
        if (checkZipVersionTask.getStatus() == AsyncTask.Status.PENDING) {
            checkZipVersionTask.execute(intent);
        }
    }

    private void downloadZip(ZipVersionInfo zipVersionInfo) {
        if (downloadZipTask == null) {
            downloadZipTask = new DownloadZipTask();
            downloadZipTask.execute(zipVersionInfo);
        }
        if (downloadZipTask.getStatus() == AsyncTask.Status.FINISHED) {
            downloadZipTask = new DownloadZipTask();
        }
        if (downloadZipTask.getStatus() == AsyncTask.Status.PENDING) {
            downloadZipTask.execute(zipVersionInfo);
        }
    }

    private void doUnZip(String zipDestPath) {
        if (unZipTask == null) {
            unZipTask = new UnZipTask();
            unZipTask.execute(zipDestPath);
        }
        if (unZipTask.getStatus() == AsyncTask.Status.FINISHED) {
            unZipTask = new UnZipTask();
        }
        if (unZipTask.getStatus() == AsyncTask.Status.PENDING) {
            unZipTask.execute(zipDestPath);
        }
    }

    class CheckZipVersionTask extends AsyncTask<Intent, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Intent... params) {
            return getZipVersionResponse(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ZipResponse zipResponse = ZipResponse.parse(result);
            if (zipResponse.isInvalid()) {
                Log.e(DiscussionCircleService.class.getSimpleName(), "onFailure==isInvalid==" + result);
                return;
            }
            ZipVersionInfo zipVersionInfo = zipResponse.getZipVersionInfo();
            //1、判断是否需要更新 , 需要更新下载最新的压缩文件
            if (zipVersionInfo.isNotNeedUpdate()) {
                return;
            }
            // The reply is stored as pending, not current. JSON_RESPONSE changes only after a
            // verified unpack, so a failed download or an MD5 mismatch leaves the installed
            // version as it was, and the next start asks again. apply updates the in-memory
            // preferences at once, so UnZipTask can read the value.
            DiscussionCircleService.this.getSharedPreferences(DISCUSSION_CIRCLE, MODE_PRIVATE).edit().putString(JSON_RESPONSE_TEMP, result).apply();
            downloadZip(zipVersionInfo);
        }
    }


    /**
     * 下载圈子的配置zip包
     */
    class DownloadZipTask extends AsyncTask<ZipVersionInfo, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ZipVersionInfo... zipVersionInfo) {
            ZipVersionInfo info = zipVersionInfo[0];
            //校验zip目录
            FileHelper.initZipDir();
            try {
                return startDownloadZip(info);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any IOException, including a bad HTTP status or a path outside the zip directory,
            // yields null; onPostExecute treats that as empty and ends the chain.
            return null;
        }

        @Override
        protected void onPostExecute(String zipDestPath) {
            super.onPostExecute(zipDestPath);
            if (TextUtils.isEmpty(zipDestPath)) {
                return;
            }
            doUnZip(zipDestPath);
        }
    }

    class UnZipTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background unpack, so the asset directory is
            // prepared first.
            FileHelper.initAssertDir();

        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(DISCUSSION_CIRCLE, MODE_PRIVATE);
            String jsonResponseTemp = sharedPreferences.getString(JSON_RESPONSE_TEMP, "");
            // The expected MD5 comes from the pending JSON saved by the check stage, not from the
            // download stage.
            String md5 = ZipResponse.parse(jsonResponseTemp).getZipVersionInfo().getMd5();
            try {
                String fileMD5String = MD5Util.getFileMD5String(new File(params[0]));
                // equals is called on the computed hash, so a null expected hash fails the check;
                // on a mismatch nothing is unpacked and JSON_RESPONSE is left alone.
                if (isMD5CheckSuccess(md5, fileMD5String)) {
                    final File assetDir = new File(FileHelper.getAssetDirPath());
                    ZipUtil.unpack(new File(params[0]), assetDir, new NameMapper() {
                        @Override
                        public String map(String name) {
                            return isInsideDir(assetDir, new File(assetDir, name)) ? name : null;
                        }
                    });
                    sharedPreferences.edit().putString(JSON_RESPONSE, jsonResponseTemp).apply();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }

        private boolean isMD5CheckSuccess(String md5FromServer, String currentMd5) {
            return currentMd5.equals(md5FromServer);
        }

        @Override
        protected void onPostExecute(String zipDestPath) {
            super.onPostExecute(zipDestPath);
        }

    }

    private String startDownloadZip(final ZipVersionInfo zipVersionInfo) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(zipVersionInfo.getPath())
                .build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            // The file is named after the server's version, so version 12 becomes <zip
            // dir>/12.zip; a version whose path resolves outside the zip directory throws instead
            // of writing.
            String zipDestPath = FileHelper.getZipDirPath() + "/" + zipVersionInfo.getVersion() + ".zip";
            if (!isInsideDir(new File(FileHelper.getZipDirPath()), new File(zipDestPath))) {
                response.close();
                throw new IOException("Invalid zip version " + zipVersionInfo.getVersion());
            }
            FileHelper.write(response.body().byteStream(), zipDestPath);
            return zipDestPath;
        } else {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
    }

    public String getZipVersionResponse(Intent intent) {
        String currentZipVersion = getCurrentZipVersion();
        //2、构造请求,获取当前网络上最新的资源包版本号
        String url = PropertyUtils.getQuanUrl() + "/api/check/version?version=" + currentZipVersion;
        String sessionKey = getSessionKey(intent);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        Request checkVersionRequest = new Request.Builder()
                .url(url)
                .addHeader("sessionKey", sessionKey)
                .addHeader("clientType", "android")
                .build();
        try {
            Response checkVersionResponse = client.newCall(checkVersionRequest).execute();
            // Only a successful reply's body is returned; a non-2xx status or an IOException
            // yields an empty string.
            if (checkVersionResponse.isSuccessful()) {
                return checkVersionResponse.body().string();
            }
            checkVersionResponse.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Compares canonical paths, which resolve .. and symlinks. Appending the separator stops a
     * sibling such as /data/assets2 from passing for /data/assets, while the directory itself
     * still passes. If canonicalisation fails, the answer is false.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String dirPath = dir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(dirPath) || targetPath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private String getSessionKey(Intent intent) {
        if (intent == null) {
            return "";
        }
        String sessionKey = intent.getStringExtra(SESSION_KEY);
        if (TextUtils.isEmpty(sessionKey)) {
            return "";
        }
        return sessionKey;
    }

    /**
     * Falls back to "0" in four cases: no current JSON is stored, the JSON is invalid, its version
     * is empty, or FileHelper reports no zip for that version. A deleted package therefore makes
     * the next check send 0 again.
     */
    private String getCurrentZipVersion() {
        SharedPreferences sharedPreferences = getSharedPreferences(DISCUSSION_CIRCLE, MODE_PRIVATE);
        String jsonResponse = sharedPreferences.getString(JSON_RESPONSE, "");
        if (TextUtils.isEmpty(jsonResponse)) {
            return "0";
        }
        ZipResponse zipResponse = ZipResponse.parse(jsonResponse);
        if (zipResponse.isInvalid()) {
            return "0";
        }
        ZipVersionInfo zipVersionInfo = zipResponse.getZipVersionInfo();
        if (TextUtils.isEmpty(zipVersionInfo.getVersion())) {
            return "0";
        }
        if (FileHelper.zipNotExistence(zipVersionInfo.getVersion())) {
            return "0";
        }
        return zipVersionInfo.getVersion();
    }
}
