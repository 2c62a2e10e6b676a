/*
 * Static helpers around recorded videos: starting an upload task, deleting a recording from both
 * RecordVideoDao and disk, scanning external storage for recordings, and counting recordings still
 * waiting to upload. The scans read folders of the form <userId>/ScreenRecord/<pptId>/. They
 * delete files there that are not .mp4 or whose name starts with the ppt id.
 */
package io.pelvano.gopro.VideoUpload;

import android.content.Context;
import android.os.Environment;

import com.drarorel.usercenter.UserSystem;
import com.obleren.base.utils.UserCenterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoUploadUtils {
    public static void uploadVideo(Context context, File file, VideoModel model, VideoUploadTask.Callback1 callback) {
        VideoUploadTask task = new VideoUploadTask(context, file, model, callback);
        task.uploadVideo();
        // Status 3 is written after uploadVideo() returns. This also happens when the task was a
        // duplicate and only reported failure.
        new RecordVideoDao(context).updateStatus(model.getUrl(), 3);
    }

    public static void deleteVideo(Context context, String url) {

        // The record is removed before the file; a file that is already gone is skipped.
        RecordVideoDao videoDao = new RecordVideoDao(context);
        videoDao.delete(url);
        File file = new File(url);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteVideo(Context context, File file) {
        RecordVideoDao videoDao = new RecordVideoDao(context);
        // Same as the String form, keyed by the file's absolute path.
        videoDao.delete(file.getAbsolutePath());
        if (file.exists()) {
            file.delete();
        }
    }

    public static void setUploadFaildKnow() {
    }

   /**
    * Scans <external storage>/welveza/<userId>/ScreenRecord/<pptId>/. Returns null if the root
    * is missing or cannot be listed. A user folder whose name is not an integer yields no models.
    */
   public static List<VideoModel> getRecordvideo(){
       String dir = Environment.getExternalStorageDirectory() + "/welveza/";
       File file = new File(dir);
       if (file.exists()&&file.isDirectory()) {
           List<VideoModel> videoModels = new ArrayList<>();
           // Each subfolder name is taken as a user id and parsed with Integer.parseInt for each
           // model below.
           File[] userDirs = file.listFiles();
           if (userDirs == null) {
               return null;
           }
           for (File userDir : userDirs) {
               String userid = userDir.getName();
               File recordDir = new File(userDir, "ScreenRecord");
               if (recordDir.exists()&&recordDir.isDirectory()) {
                   File[] pptDirs = recordDir.listFiles();
                   for (File pptDir : pptDirs) {
                       String pptid = pptDir.getName();
                       if(pptDir.isDirectory()) {
                           File[] videoFiles = pptDir.listFiles();
                           for (File videoFile :videoFiles) {
                               // The else below belongs to this if: a matching .mp4 becomes a
                               // model, and any other file is deleted. A parse failure is printed
                               // and skips only that file.
                               if (videoFile.getName().endsWith(".mp4")&&!videoFile.getName().startsWith(pptid))
                               try {
                                   // The title is the file name with ".mp4" removed; size and
                                   // creation time come from the file itself.
                                   VideoModel  videoModel = new VideoModel().setUrl(videoFile.getAbsolutePath()).setPptId(pptid).setTitle(videoFile.getName().replace(".mp4", "")).setCreateTime(videoFile.lastModified()).setFileSize(videoFile.length()).setUserId(Integer.parseInt(userid));
                                    videoModels.add(videoModel);
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                               else {
                                   videoFile.delete();
                               }
                           }
                       }
                   }
               }
           }
           return videoModels;
       } else {
           return null;
       }
   }
    /**
     * Recordings the DAO reports for these ppt ids, minus those of the current user still in the
     * registry. For example, 5 from the DAO with 2 uploading gives 3.
     */
    public static int getFailecount(Context context, List<String> mpptIds) {
        int allFailed = 0;
        allFailed = new RecordVideoDao(context).getUploadedVideoByUser(mpptIds);
        int uploading = VideoUploadTasks.getInstance().getCurrentUserCount(UserCenterUtil.getUserId(context) + "", mpptIds);
        return (allFailed - uploading);
    }



    /**
     * Computes the same count as getFailecount, from the same two sources.
     */
    public static int getVideoRemind(Context context, List<String> mpptIds) {
        int allFailed = 0;
        allFailed = new RecordVideoDao(context).getUploadedVideoByUser(mpptIds);

        int uploading = VideoUploadTasks.getInstance().getCurrentUserCount(UserCenterUtil.getUserId(context) + "", mpptIds);

        return (allFailed - uploading);
    }

    @Deprecated
    public static List<VideoModel> getlocalvideo(Context context, List<String> mpptids, List<VideoModel> videoModels) {
        // Reads only the current user's ScreenRecord folder, limited to the given ppt ids.
        String dir = Environment.getExternalStorageDirectory() + "/welveza/" + UserSystem.getUserId(context) + "/ScreenRecord";
        Map<String, List<String>> map = getFileName(dir, mpptids);
        if (videoModels == null) videoModels = new ArrayList<>();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            List<String> files = map.get(key);
            for (String video : files) {
                // The title is the part before the first dot, so "intro.v2.mp4" gives "intro".
                VideoModel videoModel = new VideoModel().setTitle(video.split("\\.")[0]).setPptId(key).setUrl(dir + File.separator + key + File.separator + video);
                videoModels.add(videoModel);
            }
        }
        return videoModels;
    }

    @Deprecated
    public static Map<String, List<String>> getFileName(String path, List<String> ids) {
        Map<String, List<String>> resultMap = new HashMap<>();
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            return resultMap;
        }
        List<String> realFileName = null;
        for (int i = 0; i < files.length; i++) {
            realFileName = new ArrayList<>();
            if (files[i].isDirectory() && ids.contains(files[i].getName())) {
                File videoPath = new File(path + File.separator + files[i].getName());
                File[] videos = videoPath.listFiles();
                if (videos != null && videos.length > 0) {
                    for (int j = 0; j < videos.length; j++) {
                        String videoName = videos[j].getName();
                        // Files that are not .mp4, or that start with the folder name, are
                        // deleted. .mp4 files still in the upload registry are skipped.
                        if (!videoName.endsWith(".mp4") || videoName.startsWith(files[i].getName())) {
                            if (videos[j].exists()) videos[j].delete();
                        } else {
                            if (VideoUploadTasks.isVideoUploading(videos[j].getAbsolutePath())) {
                                continue;
                            } else {
                                realFileName.add(videoName);
                            }
                        }

                    }
                }
                // Folders left with no names are not put in the map.
                if (realFileName.size() > 0)
                    resultMap.put(files[i].getName(), realFileName);
            }
        }
        return resultMap;
    }
}
