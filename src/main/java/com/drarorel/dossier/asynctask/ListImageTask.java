/*
 * Loads the thumbnail for one list item's attachment on a background thread and shows it in the
 * ImageView passed as the first execute argument. Images bundled as assets are decoded directly.
 * For other images and for videos, a thumbnail is downloaded into the record directory under a
 * "c_" name, and onPostExecute shows that file through ImageLoader, because getBitmap returns no
 * bitmap. Any other type shows a fixed voice-button drawable. doInBackground sets ivWeakReference
 * and downloadFilePath, and onPostExecute reads them on the UI thread.
 */
package com.drarorel.dossier.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.db.AssertHelper;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * ListViewImageTask
 */
public class ListImageTask extends AsyncTask<Object, Void, Bitmap> {
    private Context context;
    private String type;
    private String imagePath;
    private String medicalrecorduid;
    /**
     * Weak, so a pending task does not keep a recycled or destroyed view alive; set in
     * doInBackground, read in onPostExecute.
     */
    private WeakReference<ImageView> ivWeakReference;
    /**
     * Set only when a download stream was obtained; stays null when no download happened.
     */
    private String downloadFilePath;
    /**
     * The same placeholder is shown while the file loads and when ImageLoader cannot read it.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder_pic) //空图

            .showImageOnFail(R.drawable.placeholder_pic).build();

    /**
     * type selects the branch in doInBackground: "image", "vedio", or anything else for the voice
     * icon.
     */
    public ListImageTask(Context context, String type, String medicalrecorduid, String imagePath) {
        this.context = context;
        this.type = type;
        this.imagePath = imagePath;
        this.medicalrecorduid = medicalrecorduid;
    }

    @Override
    public Bitmap doInBackground(Object... params) {
        ImageView ivSDcard = (ImageView) params[0];
        ivWeakReference = new WeakReference<ImageView>(ivSDcard);
        Bitmap bitmap = null;
        String sdcardPath = null;
        try {
            // A null imagePath skips every branch and returns a null bitmap.
            if (imagePath != null) {
                String filePath = imagePath;
                // A null type throws NullPointerException here, which the catch below turns into a
                // null result.
                if (type.equals("image")) {
                    if (filePath.contains("file:///android_asset/")) {
                        // Keeps the characters from index 36 onward and looks them up under
                        // "sample_images/c_" in the assets.
                        sdcardPath = "sample_images/c_" + filePath.substring(36);
                        bitmap = AssertHelper.getBitmapFromAssert(context, sdcardPath);

                    } else {
                        sdcardPath = FileUtils.getFileName(filePath);
                        // The local thumbnail name is "c_" plus the file name, placed directly in
                        // the record directory.
                        sdcardPath = IOUtils.getExternalDirForRecord().toString() + "/"
                                + "c_" + sdcardPath;
                        // Returns null, so the view is filled later from downloadFilePath.
                        bitmap = getBitmap(sdcardPath, type);
                    }

                } else if (type.equals("vedio")) {

                    // 8 is the length of "welveza/". For example "…/welveza/a/v.mp4"
                    // becomes "a/v.mp4", then "a/v.jpeg", then "<recordDir>/c_a/v.jpeg". If there
                    // is no ".mp4", substring(0, -1) throws and the task returns null.
                    sdcardPath = filePath.substring(filePath.indexOf("welveza/") + 8,
                            filePath.length());
                    sdcardPath = sdcardPath.substring(0, sdcardPath.indexOf(".mp4")) + ".jpeg";
                    sdcardPath = IOUtils.getExternalDirForRecord().toString() + "/"
                            + "c_" + sdcardPath;
                    bitmap = getBitmap(sdcardPath, type);

                } else {
                    // Non-image, non-video attachments show the same bundled icon and need no
                    // network.
                    bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.info_voice_btn);
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Blocks on the network download into sdcardPath; the download result is ignored and no bitmap
     * is ever decoded here.
     */
    private Bitmap getBitmap(String sdcardPath, String type) {
        downloadFile(medicalrecorduid, sdcardPath, type);
        return null;

    }

    @Override
    protected void onPostExecute(Bitmap bm) {

        // Shows the decoded bitmap when there is one, otherwise the file written by downloadFile.
        ImageView imageView = ivWeakReference.get();
        // The view may already have been collected, in which case nothing is shown.
        if (imageView != null) {
            if (bm != null) {
                imageView.setImageBitmap(bm);
            } else {
                // wrap adds the file scheme so ImageLoader reads the downloaded local file rather
                // than a URL.
                ImageLoader.getInstance().displayImage(
                        ImageDownloader.Scheme.FILE.wrap(downloadFilePath), imageView, options);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 下载文件
     * 
     * @param filepath
     *            下载后保存到本地的文件路径
     */
    public boolean downloadFile(String medicalrecorduid, String filepath, String fileType) {

        InputStream inputStream = null;
        String fileName = "";
        try {
            // The name still carries the local "c_" prefix. Images request the original name
            // ("c_pic.jpg" becomes "pic.jpg"), and videos request the "b_" frame ("c_v.jpeg"
            // becomes "b_v.jpeg"). Only the leading "c_" is rewritten.
            fileName = FileUtils.getFileName(filepath);
            // The user id looked up for this record becomes the first path segment of the
            // attachment URL.
            String encryptInfo = MedicalRecordDao.getInstance(XSLApplication.getInstance())
                    .findUserId(medicalrecorduid);
            String urlBase = AppUrls.ATTACHMENT_DOWNLOAD + encryptInfo + "/" + medicalrecorduid
                    + "/";

            String qiniuUrl = "";
            //获取七牛缩略图下载的url地址
            if ("image".equals(fileType)) {
                // Requests an 80 by 80 thumbnail URL for the original image name.
                qiniuUrl = HttpServese.getQiNiuThumbnailDownloadUrl(
                        urlBase + fileName.replaceFirst("^c_", ""), 80, 80);
                // The service's response is parsed to pull out the actual download URL.
                qiniuUrl = JsonMedicalRecordParsing.getQiNiuDownloadUrl(qiniuUrl);
            } else if ("vedio".equals(fileType)) {
                qiniuUrl = HttpServese.getQiNiuThumbnailDownloadUrl(
                        urlBase + fileName.replaceFirst("^c_", "b_"), 80, 80);
                qiniuUrl = JsonMedicalRecordParsing.getQiNiuDownloadUrl(qiniuUrl);
            }

            // Used when the thumbnail lookup gives nothing, or for any other type; the fallback
            // requests the name still carrying "c_".
            if (StringUtils.isBlank(qiniuUrl)) {
                qiniuUrl = urlBase + fileName;
            }

            // A null stream returns false without writing or setting downloadFilePath.
            inputStream = HttpServese.downloadFile(qiniuUrl);
            if (inputStream != null) {
                // Set before writing, so a failing write leaves it set even though the catch
                // deletes the file.
                downloadFilePath = filepath;
                FileUtils.write(inputStream, filepath);
                return true;
            }
        } catch (Exception e) {
            // Any exception, including one thrown before writing began, deletes whatever exists at
            // filepath.
            File files = new File(filepath);
            files.delete();
            return false;
        }
        return false;
    }

}
