package com.welveza.bff.network.service;

import com.welveza.bff.module.project.ProjectUnreadCountBean;
import com.welveza.bff.module.project.ProjectUnreadCountBody;
import com.welveza.bff.module.project.config.ProjectEntryConfig;
import com.welveza.bff.module.project.config.ProjectFaceConfig;
import com.welveza.bff.network.HttpResult;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 项目相关接口
 */
public interface BFFProjectService {

    /**
     * 获取项目未读消息总数
     */
    @POST("/common-bff/user-auth/project/unread/total")
    Observable<HttpResult<List<ProjectUnreadCountBean>>> getProjectUnreadTotal(@Body ProjectUnreadCountBody body);

    /**
     * 获取项目录入配置
     */
    @GET("/common-bff/user-auth/project/entry/config/verification")
    Observable<HttpResult<ProjectEntryConfig>> getEntryConfig(@Query("projectId") String projectId);

    /**
     * 获取项目人脸配置
     */
    @GET("/common-bff/user-auth/project/face/verification/config")
    Observable<HttpResult<ProjectFaceConfig>> getFaceVerConfig(@Query("projectId") String projectId);

}
