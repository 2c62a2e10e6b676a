/*
 * Carries the settings for one courseware deck and lets it cross Android component boundaries as a
 * Parcelable. The settings are prompt text, name, slide image addresses, recording rules, camera
 * and watermark placement, review mode and a deletion flag. The parcel constructor and
 * writeToParcel form a pair: they read and write the same fields in the same order, with each
 * boolean encoded as one byte. CREATOR is the entry point the platform uses to rebuild an
 * instance. Any field added or reordered has to change both methods in step, or every later value
 * is read from the wrong position.
 */
package com.welveza.bff.module.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 一种保存课件页面ppt默认数据
 */
public class CourseBean implements Parcelable {
    /**
     * Codes for watermarkPosition. They share 0–4 with the CAMERLOCATION codes below and add 5,
     * which has no camera counterpart.
     */
    public static final int WATERMARK_POSITION_NONE         = 0;
    public static final int WATERMARK_POSITION_LEFT_TOP     = 1;
    public static final int WATERMARK_POSITION_LEFT_BOTTOM  = 2;
    public static final int WATERMARK_POSITION_RIGHT_BOTTOM = 3;
    public static final int WATERMARK_POSITION_RIGHT_TOP    = 4;
    public static final int WATERMARK_POSITION_BOTTOM_CENTER = 5;

    /**
     * Codes for cameraPosition, matching the 0–4 mapping in that field's comment; nothing in this
     * class rejects a value outside this range.
     */
    public static final int CAMERLOCATION_NONE = 0;
    public static final int CAMERLOCATION_LEFT_TOP = 1;
    public static final int CAMERLOCATION_LEFT_BOTTOM = 2;
    public static final int CAMERLOCATION_RIGHT_BOTTOM = 3;
    public static final int CAMERLOCATION_RIGHT_TOP = 4;
    private String recordTip;                   //ppt提示
    private String pptName;                     //ppt 名称
    private String pptUid;                      //ppt json
    private List<String> pptImages;             //ppt 链接
    private int minDuration;                    //沙龙最少录制时间
    private boolean mustFromStart;              //沙龙第一页是否要从头开始录制
    private int cameraPosition;                 //摄像头默认位置(0:不显示 1:左上角 2:左下角 3:右下角  4:右上角)
    private boolean fixCameraPosition;          //摄像头位置是否允许调整(true不可调整 false可以调整)
    private boolean isFullscreenMode;           //是否为全屏模式
    private String courseDescription;           //课件描述
    /**
     * The explicit false only matters for instances made through the no-argument constructor,
     * since the parcel constructor always overwrites it.
     */
    private boolean canDelete = false;          //是否可删除

    ///审核开关
    /*
        审核关闭 返回空
        {
            "type" : "NO"
        }
        运营页面与首批自动通过 返回自动
        {
            "type" : "AUTO"
        }
        审核 返回人工
        {
            "type" : "MANUAL"
        }
     */
    private ReviewResult reviewResult;
    private String toast;                       //录播开关关闭时的提示文案

    //水印配置
    /*
     enable 代表是否开启水印；
     position 代表显示位置；
     type 代表类型，区分为图片、string、还有key-value结构
     */
    //水印配置

    private boolean enableWatermark;            //是否开启水印

    /**
     * Uses the WATERMARK_POSITION_* codes and is stored independently of enableWatermark, so a
     * non-zero position is kept even while the watermark is switched off.
     */
    private int watermarkPosition;              //显示位置(0不显示 1左上角 2左下角 3右下角 4右上角 5底部居中)
    private String watermarkType;               //类型(textString 普通文字 textObject 对象 image 图片)
    private String watermarkContent;            //内容
    //水印配置

    public CourseBean() {
    }

    public String getRecordTip() {
        return recordTip;
    }

    public void setRecordTip(String recordTip) {
        this.recordTip = recordTip;
    }

    public String getPptName() {
        return pptName;
    }

    public void setPptName(String pptName) {
        this.pptName = pptName;
    }

    public String getPptUid() {
        return pptUid;
    }

    public void setPptUid(String pptUid) {
        this.pptUid = pptUid;
    }

    public List<String> getPptImages() {
        return pptImages;
    }

    public void setPptImages(List<String> pptImages) {
        this.pptImages = pptImages;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public boolean isMustFromStart() {
        return mustFromStart;
    }

    public void setMustFromStart(boolean mustFromStart) {
        this.mustFromStart = mustFromStart;
    }

    public int getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(int cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public boolean isFixCameraPosition() {
        return fixCameraPosition;
    }

    public void setFixCameraPosition(boolean fixCameraPosition) {
        this.fixCameraPosition = fixCameraPosition;
    }

    public boolean isFullscreenMode() {
        return isFullscreenMode;
    }

    public void setFullscreenMode(boolean fullscreenMode) {
        isFullscreenMode = fullscreenMode;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public ReviewResult getReviewResult() {
        return reviewResult;
    }

    public void setReviewResult(ReviewResult reviewResult) {
        this.reviewResult = reviewResult;
    }

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public boolean isEnableWatermark() {
        return enableWatermark;
    }

    public void setEnableWatermark(boolean enableWatermark) {
        this.enableWatermark = enableWatermark;
    }

    public int getWatermarkPosition() {
        return watermarkPosition;
    }

    public void setWatermarkPosition(int watermarkPosition) {
        this.watermarkPosition = watermarkPosition;
    }

    public String getWatermarkType() {
        return watermarkType;
    }

    public void setWatermarkType(String watermarkType) {
        this.watermarkType = watermarkType;
    }


    public String getWatermarkContent() {
        return watermarkContent;
    }

    public void setWatermarkContent(String watermarkContent) {
        this.watermarkContent = watermarkContent;
    }
    /**
     * Rebuilds an instance from a parcel produced by writeToParcel. Each read must match the
     * corresponding write in type and position. Booleans come back as a byte where any non-zero
     * value means true, so the byte 1 written for a true flag reads as true.
     */
    protected CourseBean(Parcel in){
        this.recordTip = in.readString();
        this.pptName = in.readString();
        this.pptUid = in.readString();
        // Returns null if a null list was written, so pptImages can still be null after a round
        // trip; an empty list stays empty.
        this.pptImages = in.createStringArrayList();
        this.minDuration = in.readInt();
        this.mustFromStart = in.readByte()!=0;
        this.cameraPosition = in.readInt();
        this.fixCameraPosition = in.readByte()!=0;
        this.isFullscreenMode = in.readByte()!=0;
        this.courseDescription = in.readString();
        this.canDelete = in.readByte() != 0;
        // The class loader of ReviewResult is passed so the platform can instantiate that type; a
        // null reviewResult written by writeParcelable comes back as null.
        this.reviewResult = (ReviewResult) in.readParcelable(ReviewResult.class.getClassLoader());

        this.toast = in.readString();
        this.watermarkPosition = in.readInt();
        this.watermarkType = in.readString();
        this.watermarkContent = in.readString();

        // Placed last in both methods, after the watermark fields, rather than in declaration
        // order; only the agreement between reader and writer matters, and moving it in just one
        // of them would misalign it and the values around it.
        this.enableWatermark = in.readByte() != 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract the parcel constructor depends on. It runs recordTip,
        // pptName, pptUid, the image list, then the recording, camera, description and review
        // values, then toast, and finally the watermark fields with enableWatermark last.
        dest.writeString(this.recordTip);
        dest.writeString(this.pptName);
        dest.writeString(this.pptUid);
        dest.writeStringList(this.pptImages);
        dest.writeInt(this.minDuration);
        dest.writeByte(this.mustFromStart ? (byte) 1 : (byte) 0);
        dest.writeInt(this.cameraPosition);
        dest.writeByte(this.fixCameraPosition ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFullscreenMode ? (byte) 1 : (byte) 0);
        dest.writeString(this.courseDescription);
        dest.writeByte(this.canDelete ? (byte) 1 : (byte) 0);
        // The flags are passed through so the nested object is written in the same context as this
        // call; this compiles only because ReviewResult is Parcelable.
        dest.writeParcelable(this.reviewResult,flags);
        dest.writeString(this.toast);
        dest.writeInt(this.watermarkPosition);
        dest.writeString(this.watermarkType);
        dest.writeString(this.watermarkContent);

        dest.writeByte(this.enableWatermark ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // 0: this class reports no special contents such as file descriptors.
        return 0;
    }

    /**
     * Used by the platform to recreate single instances and arrays when unparcelling; newArray
     * only allocates, leaving every slot null.
     */
    public static final Creator<CourseBean> CREATOR = new Creator<CourseBean>() {
        @Override
        public CourseBean createFromParcel(Parcel source) {
            return new CourseBean(source);
        }

        @Override
        public CourseBean[] newArray(int size) {
            return new CourseBean[size];
        }
    };
}
