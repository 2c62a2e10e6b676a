/*
 * Uploads files to Tencent COS: each upload call builds a fresh TransferManager from the COS
 * options' region and temporary credentials, then starts one transfer task per file under its key.
 * Results arrive on listeners that update the completion count and failure flag inherited from
 * FileUploader. Success is reported once every file has finished without failure, and failure is
 * reported for each failed file. Options must be CosFileUploaderOptions; a wrong type or any other
 * exception during setup is caught and only printed, so the callback is not invoked then.
 */
package com.welveza.cloud.cos;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.InitiateMultipartUpload;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.InitMultipleUploadListener;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;

import java.io.File;
import java.util.List;

public class CosFileUploader extends FileUploader {
    public static final String TAG = "CosFileUploader";

    public CosFileUploader(Context context) {
        super(context);
    }

    @Override
    protected void upload(File file, FileUploaderOptions options, String key) {
        try {
            // The cast throws ClassCastException for any other options type, and the catch below
            // absorbs it.
            CosFileUploaderOptions cosFileUploaderOptions = (CosFileUploaderOptions) options;
            TransferManager manager = initManage(cosFileUploaderOptions);
            doUpload(file, manager, cosFileUploaderOptions.getBucket(), key);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void upload(List<File> files, FileUploaderOptions options, List<String> keys) {

        try {
            CosFileUploaderOptions cosFileUploaderOptions = (CosFileUploaderOptions) options;
            TransferManager manager = initManage(cosFileUploaderOptions);

            // Files and keys are paired by index; a keys list shorter than files throws inside the
            // loop, while tasks already started keep running.
            for (int i = 0; i < files.size(); i++) {
                doUpload(files.get(i), manager, cosFileUploaderOptions.getBucket(), keys.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only registers listeners on the task and returns before the file finishes, so results reach
     * the caller solely through the listeners.
     */
    private void doUpload(File file, TransferManager manager, String bucket, String fileKey) {
        COSXMLUploadTask uploadTask = manager.upload(bucket, fileKey, file.toString(), null);

        //init upload callback
        uploadTask.setInitMultipleUploadListener(new InitMultipleUploadListener() {
            @Override
            public void onSuccess(InitiateMultipartUpload result) {
                String uploadId = result.uploadId;
            }
        });
        uploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
            }
        });
        // Completion counting: each finished file adds one. onSuccess fires only once the count
        // reaches the total with no failure seen. For 3 files, the first two results return early
        // and the third reports success. Each file finishes on its own upload thread, so the
        // count and the failure flag are read and written under the uploader's lock.
        uploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
              synchronized (CosFileUploader.this) {
                COSXMLUploadTask.COSXMLUploadTaskResult retUploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                uploadCompleteCount++;
                if (isFilesUploading()) {
                    return;
                }
                // Success is withheld when any earlier file failed, because onFail has already
                // reported that failure to the callback.
                if (hasFailureUpload) {
                    return;
                }
                uploadCallback.onSuccess();
              }
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
              synchronized (CosFileUploader.this) {
                // A failure still counts as finished, so the last result of the batch can see the
                // count reach the total and then stop at the failure flag.
                uploadCompleteCount++;
                hasFailureUpload = true;
                // Prefers the client exception's message, then the service exception's, else an
                // empty string; this runs once per failed file, so one batch can report several
                // failures.
                uploadCallback.onFailure(exception !=null ? exception.getMessage(): serviceException != null ? serviceException.getMessage() : "");

                if(exception != null){
                    exception.printStackTrace();
                }else{
                    serviceException.printStackTrace();
                }
              }
            }
        });

        uploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
            }
        });
    }

    /**
     * A new service and manager are built per call, so each batch uses the credentials carried by
     * its own options.
     */
    private TransferManager initManage(CosFileUploaderOptions options) {

        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(options.getRegion())
                .isHttps(true) // 使用 HTTPS 请求, 默认为 HTTP 请求
                .builder();
        CosXmlService cosXmlService = new CosXmlService(context, serviceConfig, new MySessionCredentialProvider(
                options.getTmpSecretId(),
                options.getTmpSecretKey(),
                options.getSessionToken(),
                options.getStartTime(),
                options.getExpiredTime()
        ));


        TransferConfig transferConfig = new TransferConfig.Builder().build();
        return new TransferManager(cosXmlService, transferConfig);
    }

    /**
     * Supplies the SDK with fixed temporary credentials: each fetchNewCredentials call wraps the
     * same secret pair, session token and start and expiry times in a new
     * SessionQCloudCredentials.
     */
    public static class MySessionCredentialProvider extends BasicLifecycleCredentialProvider {

        private String tmpSecretId;
        private String tmpSecretKey;
        private String sessionToken;
        private long startTime;
        private long expiredTime;


        public MySessionCredentialProvider(String tmpSecretId, String tmpSecretKey, String sessionToken, long startTime, long expiredTime) {
            this.tmpSecretId = tmpSecretId;
            this.tmpSecretKey = tmpSecretKey;
            this.sessionToken = sessionToken;
            this.startTime = startTime;
            this.expiredTime = expiredTime;
        }

        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            SessionQCloudCredentials credentials = new SessionQCloudCredentials(tmpSecretId, tmpSecretKey,
                    sessionToken, startTime, expiredTime);
            return credentials;
        }
    }
}
