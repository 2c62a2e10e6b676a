/*
 * Process-wide registry of running uploads, keyed by the model URL, which VideoUploadTask uses to
 * refuse duplicates and to unregister when it ends. Static helpers forward to one lazily created
 * instance. The other methods count, list or re-wire the callbacks of the registered tasks by
 * matching substrings of their paths.
 */
package io.pelvano.gopro.VideoUpload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUploadTasks {
    private Map<String, VideoUploadTask> videoUploadTaskMap = new HashMap<>();

    private VideoUploadTasks() {
    }

    private volatile static VideoUploadTasks instance;

    /**
     * Only this method is synchronized; the map behind the instance is a plain HashMap.
     */
    public synchronized static VideoUploadTasks getInstance() {
        if (instance == null) {
            instance = new VideoUploadTasks();
        }
        return instance;
    }

    public static void addTask(VideoUploadTask task) {
        getInstance().add(task);
    }

    public static void deleteTAsk(String path) {
        getInstance().delete(path);
    }

    public static boolean isVideoUploading(String path) {
        return getInstance().isUploading(path);
    }

    public void add(VideoUploadTask task) {
        // A task whose URL is already present replaces the earlier entry.
        this.videoUploadTaskMap.put(task.getVideoModel().getUrl(), task);
    }

    public void delete(String path) {
        this.videoUploadTaskMap.remove(path);
    }

    /**
     * The path must be registered; otherwise get returns null and the call throws
     * NullPointerException.
     */
    public VideoModel getVideoModel(String path) {
        return videoUploadTaskMap.get(path).getVideoModel();
    }

    public int getSize() {
        return videoUploadTaskMap == null ? 0 : videoUploadTaskMap.size();
    }

    /**
     * Counts registered paths that contain userId anywhere as a substring.
     */
    public int getCurrentUserCount(String userId) {
        int count = 0;
        for (String key : videoUploadTaskMap.keySet()) {
            if (key.contains(userId)) count++;
        }
        return count;
    }

    /**
     * Each path counts at most once: it must contain userId and at least one of the ppt ids. With
     * userId "12" and ids ["7", "9"], a path containing "12" and "7" adds 1, even if it also
     * contains "9".
     */
    public int getCurrentUserCount(String userId, List<String> mpptIds) {
        int count = 0;
        for (String key : videoUploadTaskMap.keySet()) {
            if (key.contains(userId)) {
                for (String pptid : mpptIds) {
                    if (key.contains(pptid)) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    public boolean isUploading(String path) {
        return videoUploadTaskMap.containsKey(path);
    }

    public List<VideoModel> getVideoList(String current, List<VideoModel> videoModels) {
        // With nothing registered, the argument is returned as is, even if null. Otherwise the
        // models of paths containing current are appended to it.
        if (videoUploadTaskMap.size() == 0) return videoModels;
        if (videoModels == null) videoModels = new ArrayList<>();
        for (String key : videoUploadTaskMap.keySet()) {
            if (key.contains(current)) {
                videoModels.add(videoUploadTaskMap.get(key).getVideoModel());
            }
        }
        return videoModels;
    }

    public VideoUploadTask getVideoUploadTask(String key) {
        return videoUploadTaskMap.get(key);
    }

    public void clearAllCallback() {
        // Clears the listener list of every registered task; the tasks themselves keep running.
        for (String key : videoUploadTaskMap.keySet()) {
            videoUploadTaskMap.get(key).clearCallback();
        }
    }

    public void addAllCallback(VideoUploadTask.Callback1 call) {
        // Adds the same listener to every registered task.
        for (String key : videoUploadTaskMap.keySet()) {
            videoUploadTaskMap.get(key).addCallback(call);
        }
    }

}
