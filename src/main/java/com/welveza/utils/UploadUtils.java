package com.welveza.utils;

import android.content.Context;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;
import com.obleren.base.utils.io.BaseIOPlusUtils;
import com.obleren.commonservice.CommonMediaCenterTool;
import com.obleren.commonservice.module.UploadCredentialBody;

import java.io.File;
import java.util.List;

/**
 * Wraps credential fetch plus channel upload. Callbacks are null-checked before use, except for
 * the early input checks.
 */
public class UploadUtils {

    /**
     * An exception thrown during setup is only logged, and uploadFinish is not told. The Context
     * overload also reports it through uploadFailure.
     */
    public static void uploadFile(File file, String scene, UploadFinish uploadFinish) {
        try {
            // An empty or missing file fails before uploadStart, so callers see a failure without
            // a start.
            if (file.length() == 0 || !file.exists()) {
                uploadFinish.uploadFailure("file size is zero or file is not exists");
                return;
            }
            if (uploadFinish != null) {
                uploadFinish.uploadStart();
            }
            String filePath = file.getAbsolutePath();
            UploadCredentialBody body = new UploadCredentialBody();
            body.setScene(scene);
            body.setFileName(BaseIOPlusUtils.getFileName(filePath));
            // A null credential is reported as "get token failed", and no upload is attempted.
            CommonMediaCenterTool.getUploadCredential(XSLApplicationLike.getInstance(), body).subscribe(result -> {
                if (result == null) {
                    if (uploadFinish != null) {
                        uploadFinish.uploadFailure("get token failed");
                    }
                    return;
                }
                // The uploader implementation is chosen by the channel type that the credential
                // names.
                FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
                FileUploader.newInstance(XSLApplicationLike.getInstance(), result.getChannel().getChannelType()).uploadFile(filePath, result.getFilePath(), options, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        if (uploadFinish != null) {
                            // The reported FileInfo is built from the credential result, not from
                            // the upload response. Name, path and URLs are therefore those the
                            // server assigned before upload.
                            UploadCredentials.FileInfo fileInfo = new UploadCredentials.FileInfo();
                            fileInfo.setFileName(result.getFileName());
                            fileInfo.setFilePath(result.getFilePath());
                            fileInfo.setFileUrl(result.getFileUrl());
                            fileInfo.setSaveUrl(result.getSaveUrl());
                            uploadFinish.uploadSuccess(fileInfo);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (uploadFinish != null) {
                            uploadFinish.uploadFailure(message);
                        }
                    }
                });
            }, e -> {
                if (uploadFinish != null) {
                    uploadFinish.uploadFailure(Log.getStackTraceString(e));
                }
            });
        } catch (Exception e) {
            Log.d("uploadFile", "uploadFile:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Same flow as the overload above, but uses the given Context for both the credential request
     * and the uploader.
     */
    public static void uploadFile(Context context, File file, String scene, UploadFinish uploadFinish) {
        try {

            if (file.length() == 0 || !file.exists()) {
                uploadFinish.uploadFailure("file size is zero or file is not exists");
                return;
            }
            if (uploadFinish != null) {
                uploadFinish.uploadStart();
            }
            String filePath = file.getAbsolutePath();
            UploadCredentialBody body = new UploadCredentialBody();
            body.setScene(scene);
            body.setFileName(BaseIOPlusUtils.getFileName(filePath));
            CommonMediaCenterTool.getUploadCredential(context, body).subscribe(result -> {
                if (result == null) {
                    if (uploadFinish != null) {
                        uploadFinish.uploadFailure("get token failed");
                    }
                    return;
                }
                FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
                FileUploader.newInstance(context, result.getChannel().getChannelType()).uploadFile(filePath, result.getFilePath(), options, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        if (uploadFinish != null) {
                            UploadCredentials.FileInfo fileInfo = new UploadCredentials.FileInfo();
                            fileInfo.setFileName(result.getFileName());
                            fileInfo.setFilePath(result.getFilePath());
                            fileInfo.setFileUrl(result.getFileUrl());
                            fileInfo.setSaveUrl(result.getSaveUrl());
                            uploadFinish.uploadSuccess(fileInfo);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (uploadFinish != null) {
                            uploadFinish.uploadFailure(message);
                        }
                    }
                });
            }, e -> {
                if (uploadFinish != null) {
                    uploadFinish.uploadFailure(Log.getStackTraceString(e));
                }
            });
        } catch (Exception e) {
            Log.d("uploadFile", "uploadFile:" + Log.getStackTraceString(e));
            if (uploadFinish != null) {
                uploadFinish.uploadFailure(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Requests one credential for the whole batch, keyed by the files' names.
     */
    public static void uploadFiles(List<String> files, String scene, UploadFilesFinish uploadFilesFinish) {
        try {
            // A null or empty list fails before uploadStart.
            if (files == null || files.size() == 0) {
                uploadFilesFinish.uploadFailure("file size is zero or file is not exists");
                return;
            }
            if (uploadFilesFinish != null) {
                uploadFilesFinish.uploadStart();
            }
            List<String> filesNames = BaseIOPlusUtils.getFileNames(files);
            UploadCredentialBody body = new UploadCredentialBody();
            body.setScene(scene);
            body.setFileNames(filesNames);
            CommonMediaCenterTool.getUploadCredentials(XSLApplicationLike.getInstance(), body).subscribe(result -> {
                if (result == null) {
                    if (uploadFilesFinish != null) {
                        uploadFilesFinish.uploadFailure("get token failed");
                    }
                    return;
                }
                FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
                FileUploader.newInstance(XSLApplicationLike.getInstance(), result.getChannel().getChannelType()).uploadFiles(files, result.getFileInfo(), options, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        if (uploadFilesFinish != null) {
                            // Success passes the credential's file info list unchanged.
                            uploadFilesFinish.uploadSuccess(result.getFileInfo());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (uploadFilesFinish != null) {
                            uploadFilesFinish.uploadFailure(message);
                        }
                    }
                });
            }, e -> {
                if (uploadFilesFinish != null) {
                    uploadFilesFinish.uploadFailure(Log.getStackTraceString(e));
                }
            });
        } catch (Exception e) {
            Log.d("uploadFiles", "uploadFiles:" + Log.getStackTraceString(e));
        }
    }

    public interface UploadFinish {
        void uploadStart();

        void uploadSuccess(UploadCredentials.FileInfo fileInfo);

        void uploadFailure(String msg);
    }

    public interface UploadFilesFinish {
        void uploadStart();

        void uploadSuccess(List<UploadCredentials.FileInfo> fileInfo);

        void uploadFailure(String msg);
    }
}
