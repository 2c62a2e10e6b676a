/*
 * Declares Retrofit calls to the xdoc courseware API for creating a PPT courseware by transform,
 * reading its detail, looking up a transform task by taskId, checking before a delete, and reading
 * record configuration. Each call runs only when its RxJava Observable is subscribed, and its
 * result is wrapped in HttpResult.
 */
package com.welveza.bff.network.service;

import com.welveza.bff.module.live.CourseBean;
import com.welveza.bff.module.xDoc.CourseDeletePreCheckResult;
import com.welveza.bff.module.xDoc.CourseDetail;
import com.welveza.bff.module.xDoc.CourseTransformResult;
import com.welveza.bff.module.xDoc.CourseTransformTaskDetail;
import com.welveza.bff.module.xDoc.CreateCoursewareBean;
import com.welveza.bff.network.HttpResult;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * courseDeletePreCheck passes a String array, which Retrofit sends as mediaIds repeated once per
 * element, as in mediaIds=a&mediaIds=b. getCourseDetail places coursewareId into the path,
 * URL-encoded.
 */
public interface BFFXDocService {
    //创建课件PPT
    @POST("/portal-api/v2021/xdoc/courseware/ppt_template/transform")
    Observable<HttpResult<CourseTransformResult>> pptTransform(@Body CreateCoursewareBean createCoursewareBean);

    //PPT课件详情。transform_ppt
    @GET("/portal-api/v2021/xdoc/courseware/{coursewareId}/transform_ppt")
    Observable<HttpResult<CourseDetail>> getCourseDetail(@Path("coursewareId") String coursewareId);

    //查询转码任务
    @GET("/portal-api/v2021/xdoc/courseware/transform/task")
    Observable<HttpResult<CourseTransformTaskDetail>> getCourseTransformById(@Query("taskId") String taskId);

    //课件删除前校验
    @GET("/portal-api/v2021/xdoc/courseware/pre_delete_check")
    Observable<HttpResult<CourseDeletePreCheckResult>> courseDeletePreCheck(@Query("mediaIds") String[] mediaIds);

    //课件录制配置
    @GET("/portal-api/v2021/xdoc/courseware/record_config")
    Observable<HttpResult<CourseBean>> getRecordConfig(@Query("projectId") String projectId,
                                                       @Query("coursewareId") String coursewareId,
                                                       @Query("contextId") String contextId,
                                                       @Query("contextType") String contextType);
}
