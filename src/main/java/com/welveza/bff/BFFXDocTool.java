/*
 * Wraps the BFF xDoc service for courseware as RxJava Observables. It covers course detail,
 * starting a PPT transform, polling a transform task, record config, and a delete pre-check. Each
 * method gets the service from BFFHttpClient, calls one endpoint, lifts the reply through
 * HttpResponseListOperator, and composes RxUtils.applyComputationSchedulers.
 */
package com.welveza.bff;

import android.content.Context;

import com.welveza.bff.module.live.CourseBean;
import com.welveza.bff.module.xDoc.CourseDeletePreCheckResult;
import com.welveza.bff.module.xDoc.CourseDetail;
import com.welveza.bff.module.xDoc.CourseTransformResult;
import com.welveza.bff.module.xDoc.CourseTransformTaskDetail;
import com.welveza.bff.module.xDoc.CreateCoursewareBean;
import com.welveza.bff.network.BFFHttpClient;
import com.welveza.bff.network.HttpResponseListOperator;
import com.welveza.bff.utils.RxUtils;

import rx.Observable;

public class BFFXDocTool {

    public static Observable<CourseDetail> getCourseDetail(Context context, String id) {
        return BFFHttpClient.getBffXDocService(context)
                .getCourseDetail(id)
                .lift(new HttpResponseListOperator<CourseDetail>())
                .compose(RxUtils.<CourseDetail>applyComputationSchedulers());
    }

    /**
     * Sends the CreateCoursewareBean as the body; the returned CourseTransformResult is what a
     * caller has before asking about the task with getCourseTransformById.
     */
    public static Observable<CourseTransformResult> pptTransform(Context context, CreateCoursewareBean createCoursewareBean) {
        return BFFHttpClient.getBffXDocService(context)
                .pptTransform(createCoursewareBean)
                .lift(new HttpResponseListOperator<CourseTransformResult>())
                .compose(RxUtils.<CourseTransformResult>applyComputationSchedulers());
    }

    /**
     * Looks up one transform task by its id and emits its CourseTransformTaskDetail.
     */
    public static Observable<CourseTransformTaskDetail> getCourseTransformById(Context context, String id) {
        return BFFHttpClient.getBffXDocService(context)
                .getCourseTransformById(id)
                .lift(new HttpResponseListOperator<CourseTransformTaskDetail>())
                .compose(RxUtils.<CourseTransformTaskDetail>applyComputationSchedulers());
    }

    /**
     * All four identifiers are forwarded unchanged, and the reply is lifted into the live module's
     * CourseBean.
     */
    public static Observable<CourseBean> getRecordConfig(Context context, String id, String projectId, String userType, String userId) {
        return BFFHttpClient.getBffXDocService(context)
                .getRecordConfig(id, projectId, userType, userId)
                .lift(new HttpResponseListOperator<CourseBean>())
                .compose(RxUtils.<CourseBean>applyComputationSchedulers());
    }

    /**
     * The whole id array goes in one request, so one pre-check result covers every listed course.
     */
    public static Observable<CourseDeletePreCheckResult> courseDeletePreCheck(Context context, String[] ids) {
        return BFFHttpClient.getBffXDocService(context)
                .courseDeletePreCheck(ids)
                .lift(new HttpResponseListOperator<CourseDeletePreCheckResult>())
                .compose(RxUtils.<CourseDeletePreCheckResult>applyComputationSchedulers());
    }


}
