/*
 * Uploads a local file for a follow-up message in two steps. First it requests upload credentials
 * for the "followup.message.file" scene, using the file's name. It then hands the file to an
 * uploader chosen by the credentials' channel type. Progress goes to an optional UploadFinish:
 * uploadStart first, then uploadSuccess with the credentials' save URL or uploadFailure.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.text.TextUtils;

import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;
import com.obleren.base.utils.io.BaseIOPlusUtils;
import com.obleren.commonservice.CommonMediaCenterTool;
import com.obleren.commonservice.module.UploadCredentialBody;

import rx.functions.Action1;

public class FollowupUploadFile {
    /**
     * 私信的文件上传
     * @param context
     * @param localFilePath
     * @param finish
     */
    public static void followupUpload(Context context, String localFilePath, UploadFinish finish) {
        // Start is reported before the path is checked, so an empty path gives uploadStart
        // followed at once by uploadFailure.
        if(finish != null) {
            finish.uploadStart();
        }
        if(TextUtils.isEmpty(localFilePath)) {
            if(finish != null) {
                finish.uploadFailure();
            }
            return;
        }

        UploadCredentialBody body = new UploadCredentialBody();
        body.setScene("followup.message.file");
        String fileName = BaseIOPlusUtils.getFileName(localFilePath);
        body.setFileName(fileName);
        // No scheduler is set here, so the callbacks run on whichever thread the credential
        // observable delivers on.
        CommonMediaCenterTool.getUploadCredential(context, body)
                .subscribe(new Action1<UploadCredentials>() {
                    @Override
                    public void call(final UploadCredentials result) {
                        //开始上传
                        if(result == null) {
                            if(finish != null) {
                                finish.uploadFailure();
                            }
                            return;
                        }

                        // Both the upload options and the uploader type come from the credentials,
                        // so the storage channel is decided by the server's reply.
                        FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
                        FileUploader fileUploader = FileUploader.newInstance(context, result.getChannel().getChannelType());
                        // The file goes to the credentials' file path, but success reports the
                        // save URL, which is what callers receive as uploadUrl.
                        fileUploader.uploadFile(localFilePath, result.getFilePath(), options, new UploadCallback() {
                            @Override
                            public void onSuccess() {
                                if(finish != null) {
                                    finish.uploadSuccess(result.getSaveUrl());
                                }
                            }

                            @Override
                            public void onFailure(String s) {
                                if(finish != null) {
                                    finish.uploadFailure();
                                }
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(finish != null) {
                            finish.uploadFailure();
                        }
                    }
                });
    }


    /**
     * Returns the extension with its dot, e.g. "report.pdf" gives ".pdf"; a name without a dot
     * makes lastIndexOf return -1 and substring throw.
     */
    private String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf("."), fileName.length());
    }

    /**
     * Callback for the upload stages; every method is called only when a non-null instance is
     * passed in.
     */
    public interface UploadFinish {
        void uploadStart();

        void uploadSuccess(String uploadUrl);

        void uploadFailure();
    }

}
