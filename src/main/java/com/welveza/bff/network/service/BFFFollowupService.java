/*
 * Declares Retrofit endpoints for follow-up data. Each method returns an RxJava Observable that
 * sends a GET with projectId and userType as query parameters when subscribed, and parses the body
 * into HttpResult.
 */
package com.welveza.bff.network.service;

import com.welveza.bff.module.BFFListResult;
import com.welveza.bff.module.followup.FollowupChatMsgBean;
import com.welveza.bff.module.project.ProjectUnreadCountBean;
import com.welveza.bff.network.HttpResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 随访相关接口
 */
public interface BFFFollowupService {
    /**
     * Returns the unread follow-up total for one project and user type. userType is a plain
     * string, and Retrofit leaves a null query value out of the URL.
     */
    @GET("/common-bff/user-auth/followup/unread/total")
    Observable<HttpResult<ProjectUnreadCountBean>> getFollowupUnreadTotal(@Query("projectId") String projectId, @Query("userType") String userType);

    /**
     * ***         随访会话模块           ***
     */
    //随访会话模块 GET /followup/chat-list
    @GET("/common-bff/user-auth/followup/chat-list")
    Observable<HttpResult<BFFListResult<FollowupChatMsgBean>>> getFollowupChatList(@Query("projectId") String projectId, @Query("userType") String userType);
}
