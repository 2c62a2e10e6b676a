/*
 * Describes one video attachment (id, name, address, length in milliseconds, cover image and
 * transcoding state) and makes it Parcelable so it can be passed between Android components. The
 * parcel constructor reads the six fields in exactly the order writeToParcel writes them. CREATOR
 * is how the platform rebuilds instances and arrays from a parcel.
 */
package com.welveza.bff.module.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频类型附件
 */
public class LiveVideoBean implements Parcelable {

    private String videoId;// string    视频 id（检测转码状态使用）
    private String videoName;// string       视频名称
    private String videoUrl;// string       视频地址
    /**
     * Declared long, so values above the int range, such as 3,000,000,000 ms, survive unchanged,
     * including through the parcel.
     */
    private long duration;// integer       视频时长（单位 ms）
    private String snapshotUrl;// string       视频封面
    private String transcodeStatus;// string       视频转码状态（success 成功，fail 失败，waiting 等待转码）

    public LiveVideoBean() {
    }

    /**
     * Reverse of writeToParcel: three strings, one long, then two strings, taken in write order.
     * Duration is read with readLong to match the long written; reading it as an int would shift
     * every later string.
     */
    protected LiveVideoBean(Parcel in) {
        this.videoId = in.readString();
        this.videoName = in.readString();
        this.videoUrl = in.readString();
        this.duration = in.readLong();
        this.snapshotUrl = in.readString();
        this.transcodeStatus = in.readString();
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public String getTranscodeStatus() {
        return transcodeStatus;
    }

    public void setTranscodeStatus(String transcodeStatus) {
        this.transcodeStatus = transcodeStatus;
    }

    @Override
    public String toString() {
        // videoId is printed without quotes while the other strings are quoted, e.g. videoId=abc,
        // videoName='Intro'.
        return "LiveVideoBean{" +
                "videoId=" + videoId +
                ", videoName='" + videoName + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", duration=" + duration +
                ", snapshotUrl='" + snapshotUrl + '\'' +
                ", transcodeStatus='" + transcodeStatus + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.videoName);
        dest.writeString(this.videoUrl);
        dest.writeLong(this.duration);
        dest.writeString(this.snapshotUrl);
        dest.writeString(this.transcodeStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Platform hook for unparcelling; newArray returns an array of the given size with every slot
     * null.
     */
    public static final Creator<LiveVideoBean> CREATOR = new Creator<LiveVideoBean>() {
        @Override
        public LiveVideoBean createFromParcel(Parcel source) {
            return new LiveVideoBean(source);
        }

        @Override
        public LiveVideoBean[] newArray(int size) {
            return new LiveVideoBean[size];
        }
    };
}
