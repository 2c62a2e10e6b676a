/*
 * Fetches a list of attachment entries through HttpSetShare, copies each matching local file of
 * non-text type into a per-user staging folder grouped by record UID, zips that folder and uploads
 * the archive, then clears the staging tree and hands the archive to FileUtils.setDeleteFilePath.
 * doInBackground runs the whole sequence on a worker thread. isInsideDir checks every source and
 * target path before any copy, and zipFolder with the recursive zipFiles builds the archive. The
 * field filepath holds the current entry's staging folder and is overwritten on each loop pass.
 * The task returns false when the reply is blank or zipping throws, and true otherwise, after
 * resetting the run count to "0".
 */
package com.drarorel.dossier.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.EmptyFileList;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 查询空的附件列表并打包上传对应文件
 */
public class GetEmptyFileListAsy extends AsyncTask<String, Void, Boolean> {
    /**
     * Used for the user id, the HTTP calls and the preference write.
     */
    private Context context;
    /**
     * Staging folder of the entry being processed, laid out as <record
     * dir>/uploadFile/<userId>/<medicalRecordUID>.
     */
    private String filepath;

    public GetEmptyFileListAsy(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // A blank reply ends the task with false and leaves the run count unchanged.
        String result = HttpSetShare.SynchronizationGetEmptyFileList(context);
        if (StringUtils.isBlank(result)) {
            return false;
        } else {
            ArrayList<EmptyFileList> emptyFileLists = JsonShare.getJsonEmptyFileList(result);
            // An empty list skips copying, zipping and uploading, but still falls through to reset
            // the run count and return true.
            if (emptyFileLists.size() > 0) {
                // 复制需要上传的附件
                for (EmptyFileList emptyFileList : emptyFileLists) {
                    // Entries typed "text" have no file to send. Every other type is copied once,
                    // and "image" is copied twice.
                    if (!emptyFileList.getFileType().equals("text")) {
                        // Only entries for which FileUtils.getFilePath returns true for the source
                        // under the record directory are staged.
                        if (FileUtils.getFilePath(IOUtils.getExternalDirForRecord().toString() + "/" + emptyFileList.getFilePath())) {
                            filepath = IOUtils.getExternalDirForRecord().toString() + "/uploadFile" + "/" + Util.getUserId(context) + "/" + emptyFileList.getMedicalRecordUID();
                            File recordDir = new File(IOUtils.getExternalDirForRecord().toString());
                            File uploadDir = new File(IOUtils.getExternalDirForRecord().toString() + "/uploadFile" + "/" + Util.getUserId(context));
                            // All three paths are canonicalised, and the entry is skipped if the
                            // source leaves the record directory or either copy target leaves this
                            // user's upload folder. For example, a file path of "../x.jpg"
                            // resolves above the record directory and is skipped.
                            if (!isInsideDir(recordDir, new File(IOUtils.getExternalDirForRecord().toString() + "/" + emptyFileList.getFilePath()))
                                    || !isInsideDir(uploadDir, new File(filepath + "/" + emptyFileList.getFilePath()))
                                    || !isInsideDir(uploadDir, new File(filepath + "/c_" + emptyFileList.getFilePath()))) {
                                continue;
                            }
                            IOUtils.getExternalDirForRecord(filepath);
                            try {
                                FileUtils.copyFile(new File(IOUtils.getExternalDirForRecord().toString() + "/" + emptyFileList.getFilePath()), new File(filepath + "/" + emptyFileList.getFilePath()));
                                // Images also get a "c_" copy, so "a.jpg" is staged as both a.jpg
                                // and c_a.jpg.
                                if(emptyFileList.getFileType().equals("image")){
                                    FileUtils.copyFile(new File(IOUtils.getExternalDirForRecord().toString() + "/" + emptyFileList.getFilePath()), new File(filepath + "/c_" + emptyFileList.getFilePath()));
                                }
                            } catch (Exception e) {
                                // A failed copy is only printed. The loop goes on, and the archive
                                // holds whatever was copied.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // 打包上传
                String inputFileName = IOUtils.getExternalDirForRecord() + "/uploadFile" + "/" + Util.getUserId(context);
                // The archive sits beside uploadFile, not inside it, so it is not swept into the
                // folder being zipped.
                String zipFileName = IOUtils.getExternalDirForRecord() + "/" + Util.getUserId(context) + ".zip";
                try {
                    // If zipping fails, the task returns false before upload, leaving the staging
                    // files and the run count in place.
                    zipFolder(inputFileName, zipFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // The upload's outcome is not examined, so cleanup below runs either way.
                HttpSetShare.SynchronizationUploadEmptyFileList(context, zipFileName);
                // This removes the whole uploadFile directory, not just this user's subfolder.
                if (FileUtils.getFilePath(IOUtils.getExternalDirForRecord() + "/" + "uploadFile")) {
                    FileUtils.deleteDir(new File(IOUtils.getExternalDirForRecord() + "/" + "uploadFile"));
                }
                if (FileUtils.getFilePath(zipFileName)) {
                    FileUtils.setDeleteFilePath(zipFileName);
                }
            }
            // Reached both for an empty list and after a finished upload.
            MySharedPreferences.setRunCount(context, "0");
            return true;
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
     * sibling such as "/rec2" from matching the base "/rec". A path equal to the base, or any
     * IOException, yields false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Passing the parent path and the folder name makes every entry name start with that folder.
     * For example, ".../uploadFile/42" yields entries like "42/<uid>/a.jpg". The stream is
     * finished, then closed in finally.
     */
    public static void zipFolder(String srcFilePath, String zipFilePath) throws Exception {

        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFilePath));

        File file = new File(srcFilePath);

        try {
            zipFiles(file.getParent() + File.separator, file.getName(), outZip);

            outZip.finish();
        } finally {
            outZip.close();
        }

    }

    /**
     * Entry names are built as folderPath-relative names, so the recursion passes the same
     * folderPath and only extends filePath with the separator and child name.
     */
    private static void zipFiles(String folderPath, String filePath, ZipOutputStream zipOut) throws Exception {

        if (zipOut == null) {

            return;
        }

        File file = new File(folderPath + filePath);

        if (file.isFile()) {

            ZipEntry zipEntry = new ZipEntry(filePath);

            FileInputStream inputStream = new FileInputStream(file);

            zipOut.putNextEntry(zipEntry);

            int len;

            // Files are streamed into the entry in chunks of up to 100000 bytes.
            byte[] buffer = new byte[100000];

            while ((len = inputStream.read(buffer)) != -1) {

                zipOut.write(buffer, 0, len);

            }

            inputStream.close();

            zipOut.closeEntry();
        } else {

            String fileList[] = file.list();

            // An empty directory still gets an entry ending in the separator, so it appears in the
            // archive.
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }

            for (int i = 0; i < fileList.length; i++) {

                zipFiles(folderPath, filePath + File.separator + fileList[i], zipOut);

            }

        }

    }

}
