/*
 * Uploads one attachment file of a record and reports the outcome as a FileUploadResult. call
 * first finds the file locally: the given path, then a renamed form, then the same file name in
 * the current and then the old record directory. It compresses the file if needed and starts the
 * upload, then blocks on a one-shot latch until an upload callback fires. The callback writes
 * result and saveUrl, which call reads after the latch opens, and also sends a tracking event
 * through trackUploadFile. The latch starts at one and is never reset, so only the first call on
 * an instance waits for its upload.
 */
package com.welveza.synchronize;

import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.sync.Prioritized;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.utils.UploadUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class UploadFileTask implements Callable<FileUploadResult>, Prioritized {
    /**
     * Result labels passed to trackUploadFile; FAILED also adds the reason property.
     */
    public static final String SUCCEEDED = "succeeded";
    private static final String FAILED = "failed";

    private String filePath;
    private String affixUid;
    private String medicalRecordId;
    /**
     * Set by the upload callbacks and read after latch.await. It stays false until a success
     * callback runs, so an exception before any callback leaves it false.
     */
    private boolean result;
    private String saveUrl;
    private String fileType;
    private MedicalRecord_Affix affix;
    /**
     * uploadMedicalRecordAffixFile must eventually call one of the two callbacks, because await
     * below has no timeout.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    public UploadFileTask(String medicalRecordId, MedicalRecord_Affix affix, String filePath) {
        this.medicalRecordId = medicalRecordId;
        this.affix = affix;
        this.filePath = filePath;
        // Type and uid are read here, so a null affix fails at construction.
        this.fileType = affix.getFiletype();
        this.affixUid = affix.getUid();
    }


    @Override
    public FileUploadResult call() {
        try {
            Log.d("UploadService", "start upload affix : " + System.currentTimeMillis());
            // check local file exist and compress it
            if (FileUtils.fileExists(filePath)) {
                ImageUtil.compressImageIfNeeded(fileType, filePath);
            } else {
                // switch(convert) local file extension to several special formats;
                String serverToLocalPath = ImageUtil.serverToLocalRename(filePath);
                if (FileUtils.fileExists(serverToLocalPath)) {
                    filePath = ImageUtil.convertToDefaultExtensionForDefault(filePath).getPath();
                    ImageUtil.compressImageIfNeeded(fileType, filePath);
                } else {
                    // fall back to the record directories
                    String path = IOUtils.getExternalDirForRecord().getAbsolutePath() + File.separator + FileUtils.getFileName(filePath);
                    // The same file name is tried under the current record directory, then under
                    // the old one; the first match becomes filePath.
                    if (FileUtils.fileExists(path)) {
                        filePath = IOUtils.getExternalDirForRecord().getAbsolutePath() + File.separator + FileUtils.getFileName(filePath);
                        ImageUtil.compressImageIfNeeded(fileType, filePath);
                    } else if (FileUtils.fileExists(IOUtils.getOldExternalDirForRecord() + File.separator + FileUtils.getFileName(filePath))) {
                        filePath = IOUtils.getOldExternalDirForRecord() + File.separator + FileUtils.getFileName(filePath);
                        ImageUtil.compressImageIfNeeded(fileType, filePath);
                    } else {
                        // the file is nowhere to be found
                        FileUploadResult result = new FileUploadResult();
                        result.setResult(false);
                        result.setReason("file is missing");
                        return result;
                    }
                }
            }

            // change the filePath as file;
            final File file = new File(filePath);
            HttpServese.uploadMedicalRecordAffixFile(medicalRecordId, file, new UploadUtils.UploadFinish() {
                @Override
                public void uploadStart() {

                }

                @Override
                public void uploadSuccess(UploadCredentials.FileInfo fileInfo) {
                    result = true;
                    saveUrl = fileInfo.getSaveUrl();
                    // The countdown comes before tracking, so call may continue while the tracking
                    // event is still being built.
                    latch.countDown();
                    // Size in whole kilobytes, truncated: 1500 bytes gives 1.
                    int fileSize = (int) (file.length() / 1024);
                    trackUploadFile(SUCCEEDED, affix, fileSize, "");

                    Log.d("UploadService", "upload affix onSuccess:" + affixUid);
                }

                @Override
                public void uploadFailure(String reason) {
                    result = false;
                    latch.countDown();

                    // Same kilobyte truncation as on success; the failure reason is passed on to
                    // tracking.
                    long fileSize = (int) (file.length() / 1024);
                    trackUploadFile(FAILED, affix, (int) fileSize, reason);

                    Log.d("UploadService", "upload affix onFail:" + affixUid + "," + reason);
                }
            });
            // Blocks this thread until either callback counts down.
            latch.await();
        } catch (Exception e) {
            // Exceptions, including an interrupted await, are logged, and a result is still built
            // from the fields as they stand.
            Log.d("UploadService", Log.getStackTraceString(e));
        }

        Log.d("UploadService", "finish upload affix : " + System.currentTimeMillis());

        // On failure saveUrl is still null and no reason is set, unlike the missing-file result.
        FileUploadResult result = new FileUploadResult();
        result.setResult(this.result);
        result.setAffxiUid(this.affixUid);
        result.setFilePath(this.saveUrl);

        return result;
    }

    private void trackUploadFile(String result, MedicalRecord_Affix affix, int fileSize, String reason) {
        // A file type of "vedio" is reported as "video"; other types pass through unchanged.
        try {
            Map<String, Object> props = new HashMap<>();
            props.put("result", result);
            props.put("action_type", "upload");
            if("vedio".equals(affix.getFiletype())) {
                props.put("medrecord_type", "video");
            }else {
                props.put("medrecord_type", affix.getFiletype());
            }
            props.put("uid", affix.getUid());
            props.put("action", "create");
            // Only images get is_ocr, and only their action can change: "delete" if deleted,
            // otherwise "update" if an original uid is present, otherwise "create". Other types
            // always stay "create".
            if ("image".equals(affix.getFiletype())) {
                props.put("is_ocr", convertOcrStatus(affix));
                if (affix.isDeleted()) {
                    props.put("action", "delete");
                } else if (!TextUtils.isEmpty(affix.getOriginalUid())){
                    props.put("action", "update");
                }
            }
            if (FAILED.equals(result)) {
                props.put("reason", reason);
            }
            props.put("file_size", fileSize);

            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MD_DOWNLOAD, props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String convertOcrStatus(MedicalRecord_Affix affix) {
        String result = "close";
        // An OCR type of 1 maps to "open"; any other value maps to "close".
        if(affix.getOcrType() == 1){
            result = "open";
        }

        return result;
    }

    @Override
    public int getPriority() {
        // Fixed priority reported through Prioritized for every upload task.
        return 2;
    }
}
