/*
 * Plain record of one recorded video, matching the columns of RecordVideoDao's table. Its setters
 * return this, so a model can be built from a cursor row in one chained expression. The status
 * constants are the int codes stored in the status column, which RecordVideoDao uses to sort rows
 * into lists and to count them. getPageRecordTimeList parses the pageRecordTime JSON array text
 * into ints, and compareTo orders models by createTime.
 */
package io.pelvano.gopro.VideoUpload;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * The natural ordering compares createTime only, so two different videos with the same creation
 * time compare as equal.
 */
public class VideoModel implements Comparable<VideoModel>{

    /**失败了 提醒用户*/
    public static final int VIDEO_STATUS_UPLOAD_FAILED_REMIND = 3;
    /**上传失败*/
    public static final int VIDEO_STATUS_UPLOAD_FAILED = 2;
    /**已提交*/
    public static final int VIDEO_STATUS_COMMITED = 1;
    /**草稿*/
    public static final int VIDEO_STATUS_DRAFT = 0;
    /**已上传*/
    public static final int VIDEO_STATUS_UPLOAD_SUCESS = -1;

    /**视频地址*/
    private String url;
    /**关联的ppt id*/
    private String pptId;
    /**视频名称*/
    private String title;
    /**状态*/
    private int status;
    /**视频id*/
    private String vid;
    /**用户ID*/
    private int userId;
    /**创建时间*/
    private Long createTime;
    /**上传时间*/
    private Long uploadTime;
    /**视频时长*/
    private Long videoTime;
    /**视频大小B*/
    private Long fileSize;
    /**
     * page_record_time
     * 投稿视频-文件内容 json
     * [10,40,50]
     */
    private String pageRecordTime;

    public String getUrl() {
        return url;
    }

    /**
     * Each setter returns this, which lets RecordVideoDao.select fill every field in one chain.
     */
    public VideoModel setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getPptId() {
        return pptId;
    }

    public VideoModel setPptId(String pptId) {
        this.pptId = pptId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public VideoModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public VideoModel setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public VideoModel setStatus(int status) {
        this.status = status;
        return this;
    }

    public String getVid() {
        return vid;
    }

    public VideoModel setVid(String vid) {
        this.vid = vid;
        return this;
    }

    /**
     * Returns a boxed Long that may be null; compareTo treats null as the earliest time.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public VideoModel setCreateTime(Long createTime) {
        this.createTime = createTime;
        return this;
    }

    public Long getUploadTime() {
        return uploadTime;
    }

    public VideoModel setUploadTime(Long uploadTime) {
        this.uploadTime = uploadTime;
        return this;
    }

    public Long getVideoTime() {
        return videoTime;
    }

    public VideoModel setVideoTime(Long videoTime) {
        this.videoTime = videoTime;
        return this;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public VideoModel setFileSize(Long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public String getPageRecordTime() {
        return pageRecordTime;
    }

    public VideoModel setPageRecordTime(String pageRecordTime) {
        this.pageRecordTime = pageRecordTime;
        return this;
    }

    /**
     * Turns text such as "[10,40,50]" into {10, 40, 50}. A null or empty string returns null.
     */
    public int[] getPageRecordTimeList(){
        if(pageRecordTime != null && ! "".equals(pageRecordTime)){
            try {
                // The text must be a JSON array; an object or a bare number makes getAsJsonArray
                // throw, which is handled below.
                JsonArray jsonElements = new JsonParser().parse(pageRecordTime).getAsJsonArray();
                int[] result = new int[jsonElements.size()];
                for (int i = 0; i <jsonElements.size() ; i++) {
                    // Each element must be readable as an int; an element such as "abc" throws and
                    // ends the whole parse.
                    result[i] =jsonElements.get(i).getAsInt();
                }
                return result;
            }catch (Exception e){
                // Any parse failure returns null rather than a partial array, so callers get null
                // for both missing and malformed text.
                return null;
            }
        }
        return null;
    }

    @Override
    public int compareTo(@NonNull VideoModel o) {
        // Orders by createTime ascending. An unset time sorts first, and ties return 0.
        long a = createTime == null ? Long.MIN_VALUE : createTime;
        long b = o.getCreateTime() == null ? Long.MIN_VALUE : o.getCreateTime();
        // Comparing values instead of subtracting them keeps the result correct: with MIN_VALUE
        // standing for an unset time, a - b would overflow and wrap.
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
