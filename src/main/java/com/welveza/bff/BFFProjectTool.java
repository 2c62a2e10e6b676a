/*
 * Wraps the BFF project service as RxJava Observables for unread counts, face verification config,
 * and entry config. Each call gets the service from BFFHttpClient, lifts the reply through
 * HttpResponseListOperator, and composes RxUtils.applyComputationSchedulers. The unread-count call
 * first builds a request body object.
 */
package com.welveza.bff;

import android.content.Context;

import com.welveza.bff.module.project.ProjectUnreadCountBean;
import com.welveza.bff.module.project.ProjectUnreadCountBody;
import com.welveza.bff.module.project.config.ProjectEntryConfig;
import com.welveza.bff.module.project.config.ProjectFaceConfig;
import com.welveza.bff.network.BFFHttpClient;
import com.welveza.bff.network.HttpResponseListOperator;
import com.welveza.bff.utils.RxUtils;

import java.util.List;

import rx.Observable;

/**
 * @description 项目相关BFF接口聚合
 */
public class BFFProjectTool {

    /**
     * 获取项目未读消息数量
     *
     * @param context
     * @param projectIDs
     * @return
     */
    public static Observable<List<ProjectUnreadCountBean>> getProjectUnreadCount(Context context, List<String> projectIDs) {
        // The ids travel in a request body instead of query parameters, so the whole list goes in
        // one call.
        ProjectUnreadCountBody projectUnreadCountBody = new ProjectUnreadCountBody();
        // The caller's list is passed straight to the body with no copy or filtering.
        projectUnreadCountBody.setProjectIds(projectIDs);
        // The user type is always "DOCTOR", matching the follow-up unread count call.
        projectUnreadCountBody.setUserType("DOCTOR");
        return BFFHttpClient.getBffProjectService(context)
                .getProjectUnreadTotal(projectUnreadCountBody)
                .lift(new HttpResponseListOperator<List<ProjectUnreadCountBean>>())
                .compose(RxUtils.<List<ProjectUnreadCountBean>>applyComputationSchedulers());
    }

    /**
     * 获取项目的面核配置
     *
     * @param context
     * @param projectId
     * @return
     */
    public static Observable<ProjectFaceConfig> getFaceVerConfig(Context context, String projectId) {
        // Face verification config is fetched by projectId alone and emitted as one
        // ProjectFaceConfig.
        return BFFHttpClient.getBffProjectService(context)
                .getFaceVerConfig(projectId)
                .lift(new HttpResponseListOperator<ProjectFaceConfig>())
                .compose(RxUtils.<ProjectFaceConfig>applyComputationSchedulers());
    }

    /**
     * Same pattern as getFaceVerConfig, returning the project's ProjectEntryConfig.
     */
    public static Observable<ProjectEntryConfig> getEntryConfig(Context context, String projectId) {
        return BFFHttpClient.getBffProjectService(context)
                .getEntryConfig(projectId)
                .lift(new HttpResponseListOperator<ProjectEntryConfig>())
                .compose(RxUtils.<ProjectEntryConfig>applyComputationSchedulers());
    }

}
