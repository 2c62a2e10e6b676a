/*
 * Groups courseware decks into four separate lists by origin (preset, generated, uploaded and
 * AI-generated), together with an integer recording mode. It is a plain holder with no Parcelable
 * support, so only its CourseBean elements can be parcelled individually.
 */
package com.welveza.bff.module.live;

import java.util.List;

/**
 * 课件列表
 */
public class CourseList {

    private List<CourseBean> presetCourseList;   //预设课件列表

    private List<CourseBean> generatedCourseList; //生成课件列表

    private List<CourseBean> uploadCourseList;   //上传课件列表

    private List<CourseBean> aiGenerateCourseList;   //AI 生成课件列表

    private int recordType;//直播模式

    public List<CourseBean> getPresetCourseList() {
        return presetCourseList;
    }

    public void setPresetCourseList(List<CourseBean> presetCourseList) {
        this.presetCourseList = presetCourseList;
    }

    public List<CourseBean> getGeneratedCourseList() {
        return generatedCourseList;
    }

    public void setGeneratedCourseList(List<CourseBean> generatedCourseList) {
        this.generatedCourseList = generatedCourseList;
    }

    public List<CourseBean> getUploadCourseList() {
        return uploadCourseList;
    }

    public void setUploadCourseList(List<CourseBean> uploadCourseList) {
        this.uploadCourseList = uploadCourseList;
    }

    public List<CourseBean> getAiGenerateCourseList() {
        return aiGenerateCourseList;
    }

    public void setAiGenerateCourseList(List<CourseBean> aiGenerateCourseList) {
        this.aiGenerateCourseList = aiGenerateCourseList;
    }

    public int getRecordType() {
        return recordType;
    }

    /**
     * Returns this so calls can be chained, e.g. new CourseList().setRecordType(1) yields the same
     * object with recordType 1; the other setters return void.
     */
    public CourseList setRecordType(int recordType) {
        this.recordType = recordType;
        return this;
    }
}
