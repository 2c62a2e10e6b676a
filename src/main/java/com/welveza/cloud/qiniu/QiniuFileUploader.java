/*
 * Uploads one or many local files to Qiniu cloud storage and reports a combined outcome through
 * the upload callback. Both upload entry points lazily build a single UploadManager and then hand
 * each file to doUpload. The completion handler in doUpload bumps the shared completion counter,
 * checks the server hash against a locally computed Etag, checks the reply's key fields, and
 * records any failure in hasFailureUpload. Success is reported only after isFilesUploading()
 * returns false, but hash mismatches, unparseable replies and non-OK responses report failure at
 * once.
 */
package com.welveza.cloud.qiniu;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class QiniuFileUploader extends FileUploader {

    public static final String TAG = "QiniuFileUploader";
    private UploadManager uploadManager;

    public QiniuFileUploader(Context ctx) {
        super(ctx);
    }

    /**
     * 单文件上传
     */
    @Override
    protected void upload(File file, FileUploaderOptions fileUploaderOptions, String key) {
        try {
            // The options must be QiniuFileUploaderOptions. A failed cast or any other exception
            // here is caught and only printed, and no callback is called from this method.
            QiniuFileUploaderOptions qiniuFileUploaderOptions = (QiniuFileUploaderOptions) fileUploaderOptions;
            setUploadManagerConfig(qiniuFileUploaderOptions);
            // A blank key is replaced by one derived from the file's absolute path and the
            // options.
            if(TextUtils.isEmpty(key)) key = setKey(file.getAbsolutePath(), qiniuFileUploaderOptions);
            UploadOptions uploadOptions = getUploadOptions();
            doUpload(fileUploaderOptions, file, uploadOptions, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 多文件上传
     */
    @Override
    protected void upload(List<File> files, FileUploaderOptions fileUploaderOptions, List<String> keys) {
        try {
            QiniuFileUploaderOptions qiniuFileUploaderOptions = (QiniuFileUploaderOptions) fileUploaderOptions;
            setUploadManagerConfig(qiniuFileUploaderOptions);

            // keys is indexed in step with files, so it needs at least as many entries; each file
            // gets its own UploadOptions.
            for (int i = 0; i < files.size(); i++) {
                UploadOptions uploadOptions = getUploadOptions();
                doUpload(fileUploaderOptions, files.get(i), uploadOptions, keys.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UploadOptions getUploadOptions() {
        return new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                    }
                }, null);
    }

    private void doUpload(FileUploaderOptions fileUploaderOptions, final File targetFile, UploadOptions uploadOptions, String key) {
        final QiniuFileUploaderOptions options = (QiniuFileUploaderOptions) fileUploaderOptions;

        uploadManager.put(targetFile, key, options.getToken()
                , new UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // The count is raised before any check, so every completed upload, good or
                        // bad, adds to it.
                        uploadCompleteCount++;
                        if (info.isOK()) { // success
                            // A hash mismatch marks the batch failed and reports at once, skipping
                            // the later checks for this file.
                            if (fileIntegrityError(targetFile, res)) {
                                hasFailureUpload = true;
                                uploadCallback.onFailure("文件完整性校验失败！");
                                return;
                            }
                            if (isDataParseFailure(res)) return;
                            if (isFilesUploading()) {
                                return;
                            }

                            if (hasFailureUpload) {
                                uploadCallback.onFailure(info.toString());
                            } else {
                                uploadCallback.onSuccess();
                            }

                        } else {
                            hasFailureUpload = true;
                            // fail
                            uploadCallback.onFailure(info.toString());
                        }
                    }
                }, uploadOptions);
    }

    private boolean isDataParseFailure(JSONObject res) {
        // A reply counts as parseable when it has either a key or a success field; otherwise the
        // batch is marked failed and the failure is reported.
        boolean isFailure = !(res.has("key") || res.has("success"));
        if (isFailure) {
            hasFailureUpload = true;
            uploadCallback.onFailure("上传回复解析错误");
        }
        return isFailure;
    }

    private boolean fileIntegrityError(File targetFile, JSONObject res) {
        // Only a reply with a hash is checked. A missing hash, or an error while hashing the file
        // or reading the field, counts as no integrity error.
        if (res.has("hash")) {
            try {
                String sha1hash = Etag.file(targetFile);
                String hash = res.getString("hash");
                return !hash.equals(sha1hash);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    private void setUploadManagerConfig(QiniuFileUploaderOptions options) {
        // The manager is built once per instance, so the source in the first options passed
        // decides the zone for all later uploads through this uploader.
        if (uploadManager == null) {
            Configuration.Builder builder;

            if ("followup".equals(options.getSource())) {
                builder = new Configuration.Builder().responseTimeout(90).zone(FixedZone.zone1);      // 90s  空间对应的机房
            } else {
                builder = new Configuration.Builder().responseTimeout(90);
            }
            Configuration config = builder.build();
            uploadManager = new UploadManager(config);
        }
    }
}
