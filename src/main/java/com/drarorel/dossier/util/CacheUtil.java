/*
 * Manages the local attachment cache: it decides when an expiry sweep is due from a timestamp kept
 * in preferences, deletes expired attachment files and cache directories, queues downloads for
 * attachments with missing local files, builds download URLs, and moves attachments into per-user
 * folders. checkCache is the entry point and chains shouldCheck, delExpiredCache and
 * trackDelExpiredCache. setChecked restamps the time after a completed sweep, or when syncCache
 * finds nothing to download, so the next sweep waits a full interval. syncCache and
 * moveAttachToUserDir share XslExecutors.singleThreadExecutor and replace it first if it has been
 * shut down.
 */
package com.drarorel.dossier.util;

import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.SdcardUtils;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.sync.DownloadFileTask;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.xinshulinutil.ConstantData;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.base.utils.io.BaseIOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CacheUtil {

    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000. The long casts keep the
     * multiplication in long arithmetic.
     */
    public static long DEFAULT_CHECK_INTERVAL = (long) 3 * (long) 24 * (long) 60 * (long) 60 * (long) 1000;

    /**
     * 判断是否需要删除过期数据
     * @return
     */
    public static boolean shouldCheck(){

        long checkTime = MySharedPreferences.getCacheCheckTime();
        // A zero timestamp starts the clock instead of sweeping, so the first sweep comes at least
        // one interval later.
        if(checkTime == 0){
            setChecked();//初始化第一次删除缓存
            return false;
        }

        // Strictly greater than the interval: a stamp four days old gives 345,600,000 >
        // 259,200,000 and returns true, while exactly three days returns false.
        if( (System.currentTimeMillis() - checkTime) > DEFAULT_CHECK_INTERVAL){
            return true;
        }
        return false;
    }

    /**
     * 重新设置删除过期数据的时间
     */
    public static void setChecked(){

        MySharedPreferences.setCacheCheckTime(System.currentTimeMillis());

    }

    public static Long getMedicalRecordFilesSize() {
        // Reports zero rather than scanning when the SD card is not available.
        if (!SdcardUtils.isSDCardAvailable()) {
            return 0L;
        }
        return Util.getTotalSizeOfFilesInDir(IOUtils.getExternalDirForRecord());
    }

    /**
     * 删除过期数据
     */
    public static void delExpiredCache() {

        try {
            //1.先删除附件文件
            long cacheLife = MySharedPreferences.getCacheLife();//缓存到期时间
            // A negative cache life returns before setChecked, so the stored timestamp stays old
            // and shouldCheck keeps reporting the sweep as due.
            if(cacheLife < 0){//不需要清除
                return;
            }

            // The cutoff is now minus the cache life, formatted as a date string for the DAO query
            // that returns the attachment paths to remove.
            long beforeTime = System.currentTimeMillis() - cacheLife;
            String date = StringUtils.transferLongToTime(beforeTime);
            ArrayList<String> needDelete = MedicalRecord_AffixDao.getInstance().findAffixPathAfterTime(date);
            for (String path : needDelete) {
                //保留病历配图
                String fileName = extractFileName(path);
                // Files whose name starts with "c_" are skipped entirely, together with their
                // ".xsl_" companion.
                if (fileName.startsWith("c_")) {
                    continue;
                }
                // Removal goes through FileUtils.setDeleteFilePath rather than File.delete.
                if (FileUtils.fileExists(path)) {
                    FileUtils.setDeleteFilePath(path);
                }
                //删除.xsl存储的路径
                String xslPath = getXslPath(path);
                // getXslPath gives "" for anything that is not .jpg, .jpeg or .png, so only image
                // paths have a companion here.
                if (FileUtils.fileExists(xslPath)) {
                    FileUtils.setDeleteFilePath(xslPath);
                }
            }

            //2.再删除缓存数据
            File[] cacheFiles = IOUtils.getCacheDir().listFiles();
            // Only the direct entries are deleted; File.delete does not remove a non-empty
            // subdirectory.
            if (cacheFiles != null) {
                for (File cacheFile : cacheFiles) {
                    cacheFile.delete();
                }
            }

            File[] httpCacheFiles = IOUtils.getHttpCacheDir().listFiles();
            if (httpCacheFiles != null) {
                for (File cacheFile : httpCacheFiles) {
                    cacheFile.delete();
                }
            }

            //重置
            setChecked();

        }catch (Throwable e){
            // Any Throwable is printed and swallowed; a failure before the reset leaves the old
            // timestamp, so the next checkCache tries again.
            e.printStackTrace();
        }

    }

    /**
     * 同步下未更新的附件到本地
     */
    public static void syncCache() {
        long cacheLife = MySharedPreferences.getCacheLife();//缓存到期时间
        long beforeTime = 0;
        // With a cache life of zero or less, the cutoff falls back to time 0.
        if (cacheLife > 0) {
            beforeTime = System.currentTimeMillis() - cacheLife;
        }
        String date = StringUtils.transferLongToTime(beforeTime);
        ArrayList<MedicalRecord_Affix> needDownloadAffixs = new ArrayList<>();
        ArrayList<MedicalRecord_Affix> needModifyAffixs = MedicalRecord_AffixDao.getInstance().findAffixInUpdateTime(date);
        for (MedicalRecord_Affix need : needModifyAffixs) {
            List<String> files = need.getFilesToDownload(true, false);
            for (String file : files) {
                if (!FileUtils.fileExists(file)) {
                    // break queues an attachment once, as soon as any one of its files is missing
                    // locally.
                    needDownloadAffixs.add(need);
                    break;
                }
            }
        }

        if (needDownloadAffixs.size() == 0) {
            // The time is restamped only here; when downloads are queued, it is left unchanged.
            setChecked();
            return;
        }

        // The shared executor is single-threaded, so the queued downloads run one at a time in
        // submission order.
        if (XslExecutors.singleThreadExecutor.isShutdown()) {
            XslExecutors.singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        LogUtil.d("needDownload", "needDownload =" + needDownloadAffixs.size());
        for (MedicalRecord_Affix affix : needDownloadAffixs) {
            Log.d("cacheutil", "syncCache: " + affix.getFilepath() + "," + affix.getUpdatetime());

            // Every file of a queued attachment is submitted, including ones that already exist
            // locally.
            List<String> files = affix.getFilesToDownload(true, false);
            for (String file : files) {
                DownloadFileTask downloadFileTask = new DownloadFileTask(affix, file);
                XslExecutors.singleThreadExecutor.submit(downloadFileTask);
            }
        }

    }

    private static String getXslPath(String path) {
        // Extensions are matched case-sensitively: "/a/b.jpg" becomes "/a/b.xsl_jpg", and
        // "/a/b.JPG" gives "".
        if (path.endsWith(".jpg")) {
            return path.replace(".jpg", ".xsl_jpg");
        } else if (path.endsWith(".jpeg")) {
            return path.replace(".jpeg", ".xsl_jpeg");
        } else if (path.endsWith(".png")) {
            return path.replace(".png", ".xsl_png");
        } else {
            return "";
        }
    }

    public static String getRealDownloadUrl(MedicalRecord_Affix affix, String filePath) {
        String tempUrl = "";
        String fileName = "";
        if (filePath.contains(BaseIOUtils.FIREFLY_EXT_DIR.getAbsolutePath())) {
            fileName = FileUtils.getFileName(filePath);
        }
        if (FileUtils.fileExists(filePath)) {
            if (!filePath.contains("file://")) {
                return tempUrl = "file://" + filePath;
            }
            return filePath;
        }
        if (filePath.contains(IOUtils.getExternalDirForRecord().toString())) {
            fileName = FileUtils.getFileName(filePath);
        }
        // A value with no slash is taken as a bare file name.
        if(!filePath.contains("/")){
            fileName = filePath;
        }
        String needDownloadUrl = filePath;
        // "c_" is matched only as a prefix. An image "c_abc.jpg" becomes
        // "abc.jpg", then "<userId>/<uid>/abc.jpg", then a thumbnail URL. A video swaps "c_" for
        // "b_".
        if (!TextUtils.isEmpty(fileName) && fileName.startsWith("c_")) {//b开头的为原图
            // For "c_" names of any other file type, needDownloadUrl stays the raw filePath before
            // the thumbnail conversion.
            if ("vedio".equals(affix.getFiletype())) {
                if (!TextUtils.isEmpty(fileName)) {
                    needDownloadUrl = getFileDownloadUrl(affix.getMedicalrecorduid(), "b_" + fileName.substring(2));
                }
            } else if ("image".equals(affix.getFiletype())) {
                if (!TextUtils.isEmpty(fileName)) {
                    needDownloadUrl = fileName.substring(2);
                    needDownloadUrl = getFileDownloadUrl(affix.getMedicalrecorduid(), needDownloadUrl);
                }
            }
            // Every "c_" branch passes through the thumbnail conversion at the constant width and
            // height before being wrapped as a redirect URL.
            tempUrl = AppUrls.getRedirectUrl(StringUtils.convertToQiNiuThumbnailUrl(needDownloadUrl, ConstantData.CONSTANT_THUMBNAIL_WIDTH, ConstantData.CONSTANT_THUMBNAIL_HEIGHT), "medchart.casefolder.file");
        } else if (!TextUtils.isEmpty(fileName)) {
            tempUrl = AppUrls.getRedirectUrl(getFileDownloadUrl(affix.getMedicalrecorduid(), fileName), "medchart.casefolder.file");
        } else {
            // When no file name was derived, filePath itself is wrapped as the redirect target.
            tempUrl = AppUrls.getRedirectUrl(filePath, "medchart.casefolder.file");//下载处filePath为url可直接返回
        }
        return tempUrl;
    }

    private static boolean isOfficeAffix(MedicalRecord_Affix affix) {
        return "pdf".equals(affix.getFiletype())
                || "word".equals(affix.getFiletype())
                || "excel".equals(affix.getFiletype())
                || "txt".equals(affix.getFiletype());
    }

    public static String getFileDownloadUrl(String medicalRecordUid, String fileName) {
        // Builds a relative key with no host: user 7, record "r1" and file "a.jpg" give
        // "7/r1/a.jpg".
        return "" + MedicalRecordDao.getInstance().findUserId(medicalRecordUid) + "/" + medicalRecordUid + "/" + fileName;
    }

    public static String getTextFileDownloadUrl(String medicalRecordUid, String fileName) {
        // Unlike getFileDownloadUrl, this prefixes the attachment download base and inserts a
        // "/Text/" segment after the user id.
        return AppUrls.ATTACHMENT_DOWNLOAD + MedicalRecordDao.getInstance().findUserId(medicalRecordUid) + "/Text/" + medicalRecordUid + "/" + fileName;
    }

    public static String extractFileName(String filePath) {
        return FileUtils.getFileName(filePath);
    }

    /**
     * @description 将老用户的文件存放在新的userid下面
     */
    public static void moveAttachToUserDir() {
        if (XslExecutors.singleThreadExecutor.isShutdown()) {
            XslExecutors.singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        // The Thread is only used as a Runnable: its run method executes on the executor's thread
        // and is never started on its own.
        XslExecutors.singleThreadExecutor.execute(new Thread(() -> {
            ArrayList<MedicalRecord_Affix> affixes = MedicalRecord_AffixDao.getInstance().loadAllAttachments();
            if (affixes == null) {
                return;
            }
            boolean renameFailed = false;
            for (MedicalRecord_Affix affix : affixes) {
                String userid = affix.getUserid();
                File userDir = IOUtils.makeUserDir(XSLApplicationLike.getInstance(), userid);
                String filepath = affix.getFilepath();
                // Forms, blank paths, paths already containing the user id (so a rerun does not
                // move them again) and asset paths are skipped.
                if ("form".equals(affix.getFiletype())
                        || !StringUtils.isNotBlank(filepath)
                        //防止重复执行的判断
                        || filepath.contains(userid)
                        //如果是assets文件就不处理
                        || filepath.contains("file:///android_asset/")) {
                    continue;
                }
                String newFilename = userDir.getAbsolutePath() + "/" + extractFileName(filepath);
                // The in-memory object gets the new path before the rename is attempted.
                affix.setFilepath(newFilename);
                File oldFile = new File(filepath);
                File newFile = new File(newFilename);
                // A missing old file still gets its database path updated; a failed rename skips
                // the update and blocks the cleanup below.
                if (oldFile.exists() && !oldFile.renameTo(newFile)) {
                    renameFailed = true;
                    continue;
                }
                MedicalRecord_AffixDao.getInstance().updateAttachMentFilePath(filepath, newFilename);
            }
            //删除基础目录下没有用户信息的文件
            if (!renameFailed && IOUtils.getBaseFileDir(XSLApplicationLike.getInstance()).exists()
                    && IOUtils.getBaseFileDir(XSLApplicationLike.getInstance()).isDirectory()) {
                // The cleanup runs only when no rename failed, and deletes only plain files in the
                // base directory, keeping ".nomedia" and subdirectories.
                for (File file : IOUtils.getBaseFileDir(XSLApplicationLike.getInstance()).listFiles()) {
                    if (file.isFile() && !file.getName().contains(".nomedia")) {
                        file.delete();
                    }
                }
            }
        }));
    }

    public static void checkCache() {
        // A sweep needs both an elapsed interval and a logged-in user; shouldCheck runs first, so
        // it can stamp the first-run time even when nobody is logged in.
        if (shouldCheck() && UserSystemUtil.hasUserLogin()) {
            delExpiredCache();
            // Tracking runs after deletion, so the reported size is the size left after cleanup.
            trackDelExpiredCache();
        }
    }

    private static void trackDelExpiredCache() {
        // Bytes to MiB: 5,242,880 bytes gives 5.0.
        float cacheSize = getMedicalRecordFilesSize().longValue() / 1048576F;
        // Milliseconds to whole days by integer division: 604,800,000 gives 7, and a negative life
        // such as -1 gives 0.
        long cacheLife = MySharedPreferences.getCacheLife() / 86400000L;
        MedChartDataAnalyzerHelper.trackCleanSpace(cacheSize, cacheLife + "天");
    }
}
