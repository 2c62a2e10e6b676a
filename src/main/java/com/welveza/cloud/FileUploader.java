/*
 * Base class for cloud file uploads: factory methods pick a Qiniu, Tencent COS or fallback
 * subclass by channel string. The public uploadFile and uploadFiles entry points reset per-batch
 * state through init, validate input, then call the subclass's abstract upload overloads.
 * Subclasses share the completion count, file total, failure flag and callback, counting finished
 * files against the total to decide when a batch is done. getInstance caches one Qiniu and one COS
 * uploader, so callers of the same channel share that batch state; newInstance returns a fresh
 * object each time.
 */
package com.welveza.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.cos.CosFileUploader;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.cloud.qiniu.QiniuFileUploader;
import com.welveza.cloud.qiniu.QiniuFileUploaderOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class FileUploader {

    /**
     * Lazily created singletons, built under the class lock by getQiniuInstance and
     * getCosInstance; each keeps the Context passed on its first creation.
     */
    private static FileUploader instanceQiniu;
    private static FileUploader instanceCos;

    private Object uploadLock;
    /**
     * Files finished in the current batch, whether they succeeded or failed; isFilesUploading
     * compares it with uploadFilesTotal.
     */
    protected int uploadCompleteCount;
    protected int uploadFilesTotal;
    protected UploadCallback uploadCallback;
    protected boolean hasFailureUpload;
    protected Context context;

    /**
     * Unlike getInstance, this builds a new uploader on every call, so its batch state is not
     * shared with other callers.
     */
    public static FileUploader newInstance(Context context, String channel){
        if ("QINIU".equals(channel)) {
            return new QiniuFileUploader(context);
        } else if ("TENCENT".equals(channel)) {
            return new CosFileUploader(context);
        } else {
            return new DefaultFileUpload(context);
        }
    }

    public static FileUploader getInstance(Context context, String channel) {

        if ("QINIU".equals(channel)) {
            return getQiniuInstance(context);
        } else if ("TENCENT".equals(channel)) {
            return getCosInstance(context);
        } else {
            return new DefaultFileUpload(context);
        }
    }

    private static FileUploader getCosInstance(Context context) {

        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instanceCos == null) {
            synchronized (FileUploader.class) {
                if (instanceCos == null) {
                    instanceCos = new CosFileUploader(context);
                }
            }
        }
        return instanceCos;
    }

    private static FileUploader getQiniuInstance(Context context) {

        if (instanceQiniu == null) {
            synchronized (FileUploader.class) {
                if (instanceQiniu == null) {
                    instanceQiniu = new QiniuFileUploader(context);
                }
            }
        }
        return instanceQiniu;
    }

    public FileUploader(Context context) {

        this.context = context;
    }

    public void uploadFile(File file, String key, FileUploaderOptions options, UploadCallback callback) {
        // init runs before validation, so the callback is stored even when this method fails
        // early.
        init(1, callback);
        if (file.length() == 0) {
            callback.onFailure("文件为空！");
            return;
        }
        upload(file, options, key);
    }

    public void uploadFile(String path, String key, FileUploaderOptions options, UploadCallback callback) {
        init(1, callback);
        if (TextUtils.isEmpty(path)) {
            callback.onFailure("文件为空！");
            return;
        }

        if (TextUtils.isEmpty(key)) {
            callback.onFailure("文件路径为空！");
            return;
        }

        upload(new File(path), options, key);
    }

    public void uploadFiles(List<String> path, List<UploadCredentials.FileInfo> fileInfo,
                            FileUploaderOptions options, UploadCallback callback) {
        // Keys come from fileInfo by index, so fileInfo needs at least as many entries as path, or
        // get throws IndexOutOfBoundsException; an empty path list sets the total to 0 and passes
        // empty lists on.
        init(path.size(), callback);
        List<File> files = new ArrayList<>();
        List<String> fileKeys = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            files.add(new File(path.get(i)));
            fileKeys.add(fileInfo.get(i).getFilePath());
        }
        upload(files, options, fileKeys);
    }

    protected abstract void upload(File file, FileUploaderOptions options, String key);

    protected abstract void upload(List<File> files, FileUploaderOptions options, List<String> fileKeys);

    /**
     * True while fewer files have finished than were started: with a total of 3, a count of 2
     * gives true and a count of 3 gives false.
     */
    protected boolean isFilesUploading() {
        return uploadFilesTotal != uploadCompleteCount;
    }

    /**
     * Must run before upload, because the result listeners read the total, count, failure flag and
     * callback set here.
     */
    protected void init(int uploadFilesTotal, UploadCallback uploadCallback) {
        hasFailureUpload = false;
        this.uploadCompleteCount = 0;
        this.uploadFilesTotal = uploadFilesTotal;
        this.uploadCallback = uploadCallback;
    }

    @Deprecated
    public static FileUploader getInstance() {
        // Passes a null Context, so a Qiniu instance first created through this method keeps null
        // as its context.
        return getQiniuInstance(null);
    }

    @Deprecated
    public void uploadFiles(List<String> paths,
                            FileUploaderOptions options, UploadCallback callback) {
        init(paths.size(), callback);
        if (paths.isEmpty()) {
            callback.onFailure("文件地址为空！");
            return;
        }

        String path;
        // Each path goes through the single-file overload with an empty key, while the total set
        // by init stays paths.size() for completion counting.
        for (int i = 0; i < paths.size(); i++) {
            path = paths.get(i);
            upload(new File(path), options, "");
        }
    }

    @Deprecated
    public void uploadFile(String path, FileUploaderOptions options, UploadCallback callback) {
        init(1, callback);
        if (TextUtils.isEmpty(path)) {
            callback.onFailure("文件地址为空！");
            return;
        }

        upload(new File(path), options, "");
    }

    @Deprecated
    public void uploadFile(File file, FileUploaderOptions options, UploadCallback callback) {
        init(1, callback);

        upload(file, options, "");
    }

    @Deprecated
    protected String setKey(String path, QiniuFileUploaderOptions options) {
        String key;
        // Followup uploads keep only the extension: key root "a/" and path "/x/y.jpg" give
        // "a/.jpg", while other sources give "a/y.jpg".
        if (options.UPLOAD_SOURCE_FOLLOWUP.equals(options.getSource())) {
            String extension = getFileExtension(path);
            key = options.getKeyRoot() + extension;
        } else {
            String filename = getFileName(path);
            key = options.getKeyRoot() + filename;
        }
        return key;
    }

    public String getFileName(String path) {
        // With no slash, lastIndexOf returns -1, so substring starts at 0 and the whole path is
        // returned.
        return path.substring(path.lastIndexOf("/") + 1, path.length());
    }

    public String getFileExtension(String path) {
        // The result includes the dot; a path without a dot makes lastIndexOf return -1 and
        // substring throw StringIndexOutOfBoundsException.
        return path.substring(path.lastIndexOf("."), path.length());
    }
}
