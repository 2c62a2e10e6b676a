package com.obleren.kit.utils;

import android.content.Context;
import android.util.Log;

import com.obleren.base.utils.io.BaseIOPlusUtils;
import com.obleren.commonservice.CommonMediaCenterTool;
import com.obleren.commonservice.module.UploadCredentialBody;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;

import java.io.File;
import java.util.List;

/**
 * Cloud upload with the caller's context: the media centre's credential for the file(s), then the
 * uploader of the channel that the credential names. Same flow as the context form of
 * com.welveza.utils.UploadUtils, which can't be built yet (its other forms need the missing
 * application class XSLApplicationLike).
 */
public class UploadUtils {

    public static void uploadFile(Context context, File file, String scene, UploadFinish uploadFinish) {
        if (file.length() == 0 || !file.exists()) {
            uploadFinish.uploadFailure("file size is zero or file is not exists");
            return;
        }
        uploadFinish.uploadStart();
        String filePath = file.getAbsolutePath();
        UploadCredentialBody body = new UploadCredentialBody();
        body.setScene(scene);
        body.setFileName(BaseIOPlusUtils.getFileName(filePath));
        CommonMediaCenterTool.getUploadCredential(context, body).subscribe(result -> {
            if (result == null) {
                uploadFinish.uploadFailure("get token failed");
                return;
            }
            FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
            FileUploader.newInstance(context, result.getChannel().getChannelType()).uploadFile(filePath, result.getFilePath(), options, new UploadCallback() {
                @Override
                public void onSuccess() {
                    UploadCredentials.FileInfo fileInfo = new UploadCredentials.FileInfo();
                    fileInfo.setFileName(result.getFileName());
                    fileInfo.setFilePath(result.getFilePath());
                    fileInfo.setFileUrl(result.getFileUrl());
                    fileInfo.setSaveUrl(result.getSaveUrl());
                    uploadFinish.uploadSuccess(fileInfo);
                }

                @Override
                public void onFailure(String message) {
                    uploadFinish.uploadFailure(message);
                }
            });
        }, e -> uploadFinish.uploadFailure(Log.getStackTraceString(e)));
    }

    public static void uploadFiles(Context context, List<String> files, String scene, UploadFilesFinish uploadFilesFinish) {
        if (files == null || files.isEmpty()) {
            uploadFilesFinish.uploadFailure("file size is zero or file is not exists");
            return;
        }
        uploadFilesFinish.uploadStart();
        UploadCredentialBody body = new UploadCredentialBody();
        body.setScene(scene);
        body.setFileNames(BaseIOPlusUtils.getFileNames(files));
        CommonMediaCenterTool.getUploadCredentials(context, body).subscribe(result -> {
            if (result == null) {
                uploadFilesFinish.uploadFailure("get token failed");
                return;
            }
            FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
            FileUploader.newInstance(context, result.getChannel().getChannelType()).uploadFiles(files, result.getFileInfo(), options, new UploadCallback() {
                @Override
                public void onSuccess() {
                    uploadFilesFinish.uploadSuccess(result.getFileInfo());
                }

                @Override
                public void onFailure(String message) {
                    uploadFilesFinish.uploadFailure(message);
                }
            });
        }, e -> uploadFilesFinish.uploadFailure(Log.getStackTraceString(e)));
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
