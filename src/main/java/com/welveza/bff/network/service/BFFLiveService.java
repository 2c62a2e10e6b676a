/*
 * Declares the Retrofit calls behind live rooms: creating, checking, modifying, starting,
 * stopping, cancelling and entering a room, reporting user actions, and fetching playbacks, viewer
 * counts, courseware and attachments. Each method returns a cold RxJava Observable, so no request
 * is sent until it is subscribed. Most calls wrap their result in HttpResult, but the invitation
 * preview returns the raw ResponseBody for the caller to read and close. Most calls key a room by
 * an int roomId, while liveDocument takes roomId as a String, so callers convert it themselves.
 */
package com.welveza.bff.network.service;

import com.alibaba.fastjson.JSONObject;
import com.welveza.bff.module.BFFListResult;
import com.welveza.bff.module.live.AppendixBean;
import com.welveza.bff.module.live.CourseList;
import com.welveza.bff.module.live.EnterRoomBean;
import com.welveza.bff.module.live.LiveConfig;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.bff.module.live.LiveDocumentBean;
import com.welveza.bff.module.live.LiveIssueInfo;
import com.welveza.bff.module.live.LivePlaybackBean;
import com.welveza.bff.module.live.LivePlaybackResult;
import com.welveza.bff.module.live.LiveRealTimeUserResult;
import com.welveza.bff.module.live.LiveUserAction;
import com.welveza.bff.network.HttpResult;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

public interface BFFLiveService {
    //创建直播会议
    @POST("/common-bff/user-auth/live/create")
    Observable<HttpResult<JSONObject>> liveCreate(@Body LiveDetail info);

    //创建直播会议校验
    @GET("/common-bff/user-auth/live/creator/check")
    Observable<HttpResult<JSONObject>> creatorCheck(@Query("projectId") String projectId, @Query("sourceId") String sourceId, @Query("source") String source);

    //直播讲者校验
    @GET("/common-bff/user-option/live/speaker/check")
    Observable<HttpResult<JSONObject>> speakerCheck(@Query("projectId") String projectId, @Query("userId") String userId);

    //修改直播会议
    @PUT("/common-bff/user-auth/live/modify")
    Observable<HttpResult<JSONObject>> liveModify(@Body LiveDetail info);

    //直播会议详情
    @GET("/mobile-bff/user-auth/live/detail")
    Observable<HttpResult<LiveDetail>> getLiveDetail(@Query("roomId") int roomId);

    //直播会议列表
    @GET("/mobile-bff/user-auth/live/list")
    Observable<HttpResult<BFFListResult<LiveDetail>>> getLiveList(@Query("projectId") String projectId, @Query("userId") String userId, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    //    开始直播会议
    @PUT("/common-bff/user-auth/live/start")
    Observable<HttpResult<JSONObject>> liveStart(@Query("appId") String appId, @Query("roomId") int roomId, @Query("userName") String userName, @Query("userId") String userId);

    //    停止直播会议
    @PUT("/common-bff/user-auth/live/stop")
    Observable<HttpResult<JSONObject>> liveStop(@Query("appId") String appId, @Query("roomId") int roomId, @Query("userName") String userName, @Query("userId") String userId);

    //    通知直播会议开启
    @POST("/mobile-bff/user-auth/live/issue")
    Observable<HttpResult<JSONObject>> liveIssue(@Body LiveIssueInfo info);

    //    取消直播
    @PUT("/common-bff/user-auth/live/proxy-xrtc/cancel")
    Observable<HttpResult<JSONObject>> liveCancel(@Query("roomId") int roomId);

    //    进入直播会议
    @GET("/common-bff/user-auth/live/enter")
    Observable<HttpResult<EnterRoomBean>> liveEnter(@Query("roomId") int roomId, @Query("projectId") String projectId, @Query("userId") String userId, @Query("pptUid") String pptUid, @Query("appId") String appId, @Query("userName") String userName, @Query("userRole") String userRole);

    //    直播会议回放
    @GET("/common-bff/user-auth/live/proxy-xrtc/playback")
    Observable<HttpResult<LivePlaybackBean>> getPlayback(@Query("recordId") int recordId);

    //    实时互动用户列表
    @GET("/common-bff/user-auth/live/user/realtime")
    Observable<HttpResult<LiveRealTimeUserResult>> liveRealtimeUsers(@Query("roomId") int roomId);

    //    获取直播互动视频流鉴权信息
    @POST("/common-bff/user-auth/live/proxy-xrtc/video/signature")
    Observable<HttpResult<String>> getVideoSign(@Body JSONObject info);

    //    进入直播会议中用户行为上报
    @POST("/common-bff/user-option/live/proxy-xrtc/user/action")
    Observable<HttpResult<JSONObject>> userAction(@Body LiveUserAction action);

    //    获取直播回看地址列表
    @GET("/common-bff/user-auth/live/playbacks")
    Observable<HttpResult<LivePlaybackResult>> getPlaybacks(@Query("roomId") int roomId);

    //    查询直播间配置信息
    @GET("/common-bff/user-option/live/live_config")
    Observable<HttpResult<LiveConfig>> getLiveConfig(@Query("projectId") String projectId, @Query("pptUid") String pptUid);

    //    实时观看人数
    @GET("/common-bff/user-auth/live/proxy-xrtc/viewer/total")
    Observable<HttpResult<Integer>> getViewerTotal(@Query("roomId") int roomId);

    //    直播邀请函
    @GET("/mobile-bff/user-auth/live/proxy-xrtc/invitation/preview")
    Observable<ResponseBody> getLiveInvitationPreview(@Query("roomId") int roomId);

    //    直播课件列表
    @GET("/mobile-bff/user-auth/live/proxy-dr/ppt_list")
    Observable<HttpResult<CourseList>> getPPTList(@Query("projectUid") String projectUid, @Query("patientId") String patientId);

    //    直播课件文档
    @POST("/common-bff/user-option/live/document")
    Observable<HttpResult<LiveDocumentBean>> liveDocument(@Query("appId") String appId, @Query("roomId") String roomId, @Query("userId") String userId, @Body LiveDocumentBean doc);

    //直播课件转码
    @PUT("/common-bff/user-auth/live/document/transcode")
    Observable<HttpResult<JSONObject>> liveDocumentTranscode(@Query("documentId") String documentId);

    //直播附件
    @GET("/common-bff/user-auth/live/appendix")
    Observable<HttpResult<List<AppendixBean>>> liveAppendixList(@Query("roomId") int roomId);


    //    直播回放地址
    @GET("/common-bff/user-auth/live/playback/playbackurl")
    Observable<HttpResult<JSONObject>> getPlaybackUrl(@Query("recordId") int recordId, @Query("roomName") String roomName);

}
