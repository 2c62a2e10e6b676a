/*
 * Wraps the BFF config service endpoints as RxJava Observables. Each method gets the service from
 * BFFHttpClient and calls one endpoint. It then lifts the response through
 * HttpResponseListOperator, typed to the result model, and composes
 * RxUtils.applyComputationSchedulers.
 */
package com.welveza.bff;

import android.content.Context;

import com.welveza.bff.module.project.config.PatientProjectConfig;
import com.welveza.bff.module.project.config.ProjectConfigStatus;
import com.welveza.bff.module.project.config.ProjectConfigStatusParams;
import com.welveza.bff.network.BFFHttpClient;
import com.welveza.bff.network.HttpResponseListOperator;
import com.welveza.bff.utils.RxUtils;

import rx.Observable;

/**
 * @description 配置相关BFF接口聚合
 */
public class BFFConfigTool {
    /**
     * 获取项目配置状态
     *
     * @param context
     * @param projectId
     * @param userType
     * @return
     */
    public static Observable<ProjectConfigStatus> getConfigStatus(Context context, String projectId, String userType) {
        // projectId and userType go to getStatusList unchanged; no validation happens here.
        return BFFHttpClient.getBFFConfigService(context)
                .getStatusList(projectId, userType)
                .lift(new HttpResponseListOperator<ProjectConfigStatus>())
                .compose(RxUtils.<ProjectConfigStatus>applyComputationSchedulers());
    }


    /**
     * 获取项目配置状态
     *
     * @param context
     * @param projectConfigStatusParams
     * @return
     */
    public static Observable<ProjectConfigStatus> getConfigStatusV2(Context context, ProjectConfigStatusParams projectConfigStatusParams) {
        // Same pipeline as getConfigStatus, but the query values travel in one
        // ProjectConfigStatusParams object passed to getStatusListV2.
        return BFFHttpClient.getBFFConfigService(context)
                .getStatusListV2(projectConfigStatusParams)
                .lift(new HttpResponseListOperator<ProjectConfigStatus>())
                .compose(RxUtils.<ProjectConfigStatus>applyComputationSchedulers());
    }

    /**
     * 获取患教配置信息
     *
     * @param context
     * @param projectId
     * @param userType
     * @param caseId
     * @return
     */
    public static Observable<PatientProjectConfig> getPatientConfigByProjectId(Context context, int projectId, String userType, String caseId) {
        // Unlike the status calls, projectId is an int here, and caseId is forwarded alongside
        // userType.
        return BFFHttpClient.getBFFConfigService(context)
                .getPatientConfigByProjectId(projectId, userType, caseId)
                .lift(new HttpResponseListOperator<PatientProjectConfig>())
                .compose(RxUtils.<PatientProjectConfig>applyComputationSchedulers());
    }
}
