/*
 * Holds the description of one attachment as a mutable record: identity, title, address, kind,
 * transcoding state and results for documents and audio/video, plus failure details. It has no
 * logic of its own. Values go in through setters and come out through getters, and toString
 * renders every field for logging. Nothing checks the status or type strings against the values
 * listed beside the fields, so any string, including null, is kept as given.
 */
package com.welveza.bff.module.live;

public class AppendixBean {
    private String fileId;//string       附件id
    private String title;//string       附件名称
    private String url;//string       附件地址
    private String type;//string       文件类型(paper 论文 / document 文档 / video 视频 / image 图片 / other 其他)
    private String documentStatus;//本条直播课件转码状态  success成功    waiting等待转码    fail失败
    private String thumbnailUrl;//string        文档附件 缩略图地址
    /**
     * Primitive, so an unset duration reads as 0 ms and cannot be told apart from a real
     * zero-length one; 90 seconds is stored as 90000.
     */
    private long duration;//number        音视频时长(单位 ms)
    /**
     * Independent of documentStatus and videoStatus here: setting a status to success leaves any
     * earlier error code and message in place until they are overwritten.
     */
    private String transcodErrorCode;//string        转码失败错误码
    private String transcodErrorMessage;//string        转码失败错误信息
    private String videoStatus;//string    视频转码状态（success 成功 waiting 等待转码 fail 失败）
    /**
     * Also primitive: 0 when never set, with no separate marker for an unknown page count.
     */
    private int documentPages;//integer       文档页数
    private String documentResolution;//string       文档分辨率

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDocumentStatus() {
        return documentStatus;
    }

    public void setDocumentStatus(String documentStatus) {
        this.documentStatus = documentStatus;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTranscodErrorCode() {
        return transcodErrorCode;
    }

    public void setTranscodErrorCode(String transcodErrorCode) {
        this.transcodErrorCode = transcodErrorCode;
    }

    public String getTranscodErrorMessage() {
        return transcodErrorMessage;
    }

    public void setTranscodErrorMessage(String transcodErrorMessage) {
        this.transcodErrorMessage = transcodErrorMessage;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public int getDocumentPages() {
        return documentPages;
    }

    public void setDocumentPages(int documentPages) {
        this.documentPages = documentPages;
    }

    public String getDocumentResolution() {
        return documentResolution;
    }

    public void setDocumentResolution(String documentResolution) {
        this.documentResolution = documentResolution;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the two numeric fields are not; an unset
        // string prints as the text null inside the quotes, e.g. title='null', while an unset
        // duration prints as 0.
        return "AppendixBean{" +
                "fileId='" + fileId + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", documentStatus='" + documentStatus + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", duration=" + duration +
                ", transcodErrorCode='" + transcodErrorCode + '\'' +
                ", transcodErrorMessage='" + transcodErrorMessage + '\'' +
                ", videoStatus='" + videoStatus + '\'' +
                ", documentPages=" + documentPages +
                ", documentResolution='" + documentResolution + '\'' +
                '}';
    }
}
