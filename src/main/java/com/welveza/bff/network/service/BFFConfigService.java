package com.welveza.bff.network.service;

import com.welveza.bff.module.project.config.PatientProjectConfig;
import com.welveza.bff.module.project.config.ProjectConfigStatus;
import com.welveza.bff.module.project.config.ProjectConfigStatusParams;
import com.welveza.bff.network.HttpResult;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 项目相关配置
 */
public interface BFFConfigService {

    /**
     * 获取项目配置
     */
    @Deprecated
    @GET("/common-bff/user-auth/project/config/status")
    Observable<HttpResult<ProjectConfigStatus>> getStatusList(@Query("projectId") String projectId, @Query("configItems")String configItems);

    /**
     * 获取项目配置
     */
    @POST("/common-bff/user-auth/project/v2/config/status")
    Observable<HttpResult<ProjectConfigStatus>> getStatusListV2(@Body ProjectConfigStatusParams request);

    /**
     * /common-bff/user-auth/patient/proxy-config-center/meta/{version}
     * 通过项目Id和功能场景来获取项目的相关配置
     */
    @GET("/common-bff/user-auth/patient/proxy-config-center/meta/{version}")
    Observable<HttpResult<PatientProjectConfig>> getPatientConfigByProjectId(@Path("version") int version,
                                                                             @Query("projectId") String projectId,
                                                                             @Query("scene") String scene);

}
