/*
 * Exposes the BFF live-broadcast service as RxJava Observables covering courses, role checks,
 * signing, documents, and room lifecycle. It also covers viewers, playback, issues, listing and
 * invitation previews. Each method gets the service from BFFHttpClient, calls one endpoint, lifts
 * the reply through HttpResponseListOperator, and composes RxUtils.applyComputationSchedulers.
 * getLiveInvitationPreview skips the lift. Several calls add values the caller does not pass:
 * LiveTRTCContracts.APP_ID and the current user's full name or id from UserSystem.
 */
package com.welveza.bff;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.UserSystem;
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
import com.welveza.bff.network.BFFHttpClient;
import com.welveza.bff.network.HttpResponseListOperator;
import com.welveza.bff.utils.LiveTRTCContracts;
import com.welveza.bff.utils.RxUtils;

import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;

public class BFFLiveTool {

    /**
     * The course list comes from the service method getPPTList, with id and userType forwarded
     * unchanged.
     */
    public static Observable<CourseList> getCourseList(Context context, String id, String userType) {
        return BFFHttpClient.getBFFLiveService(context)
                .getPPTList(id, userType)
                .lift(new HttpResponseListOperator<CourseList>())
                .compose(RxUtils.<CourseList>applyComputationSchedulers());
    }

    public static Observable<JSONObject> speakerCheck(Context context, String id, String userType) {
        return BFFHttpClient.getBFFLiveService(context)
                .speakerCheck(id, userType)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.<JSONObject>applyComputationSchedulers());
    }

    /**
     * The third endpoint argument is always the empty string.
     */
    public static Observable<JSONObject> creatorCheck(Context context, String id, String userType) {
        return BFFHttpClient.getBFFLiveService(context)
                .creatorCheck(id, userType, "")
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.<JSONObject>applyComputationSchedulers());
    }

    /**
     * The caller builds the whole signing request as a JSONObject; the result is delivered as a
     * String.
     */
    public static Observable<String> getVideoSign(Context context, JSONObject videoSignReq) {
        return BFFHttpClient.getBFFLiveService(context)
                .getVideoSign(videoSignReq)
                .lift(new HttpResponseListOperator<String>())
                .compose(RxUtils.<String>applyComputationSchedulers());
    }

    /**
     * LiveTRTCContracts.APP_ID is inserted before id and sdkAppId, and the bean is sent as the
     * request body. From here on, compose relies on type inference instead of an explicit type
     * argument.
     */
    public static Observable<LiveDocumentBean> liveDocument(Context context, String id, String sdkAppId, LiveDocumentBean liveDocumentBean) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveDocument(LiveTRTCContracts.APP_ID, id, sdkAppId, liveDocumentBean)
                .lift(new HttpResponseListOperator<LiveDocumentBean>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * Only the user id is sent; the reply comes back as a generic JSONObject.
     */
    public static Observable<JSONObject> liveDocumentTranscode(Context context, String userId) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveDocumentTranscode(userId)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * sdkAppId and userId are both passed by the caller here, unlike liveStart, which reads the
     * user from UserSystem.
     */
    public static Observable<LiveConfig> getLiveConfig(Context context, String sdkAppId, String userId) {
        return BFFHttpClient.getBFFLiveService(context)
                .getLiveConfig(sdkAppId, userId)
                .lift(new HttpResponseListOperator<LiveConfig>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    public static Observable<LiveDetail> getLiveDetail(Context context, int liveId) {
        return BFFHttpClient.getBFFLiveService(context)
                .getLiveDetail(liveId)
                .lift(new HttpResponseListOperator<LiveDetail>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * liveCreate and liveModify both send a full LiveDetail; only the endpoint differs.
     */
    public static Observable<JSONObject> liveCreate(Context context, LiveDetail liveDetail) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveCreate(liveDetail)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    public static Observable<JSONObject> liveModify(Context context, LiveDetail liveDetail) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveModify(liveDetail)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * Cancels by numeric live id alone.
     */
    public static Observable<JSONObject> liveCancel(Context context, int liveId) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveCancel(liveId)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * The argument order is liveId, nickname, role, phone, APP_ID, the current full name from
     * UserSystem, then channel. Reordering parameters would send values to the wrong endpoint
     * fields.
     */
    public static Observable<EnterRoomBean> liveEnter(Context context, int liveId, String barrageNickName,
                                                      String role, String phone,String channel) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveEnter(liveId, barrageNickName, role, phone, LiveTRTCContracts.APP_ID, UserSystem.getFullName(context),channel)
                .lift(new HttpResponseListOperator<EnterRoomBean>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * The reply is lifted as a List of AppendixBean, so the list itself is emitted as one item.
     */
    public static Observable<List<AppendixBean>> liveAppendixList(Context context, int id) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveAppendixList(id)
                .lift(new HttpResponseListOperator<List<AppendixBean>>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * Sends APP_ID, the live id, the current full name, and the user id as text; a user id of -1
     * is sent as "-1".
     */
    public static Observable<JSONObject> liveStart(Context context, int id) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveStart(LiveTRTCContracts.APP_ID, id, UserSystem.getFullName(context), String.valueOf(UserSystem.getUserId(context)))
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * Takes the same argument set as liveStart, so both identify the same user and app for one
     * broadcast.
     */
    public static Observable<JSONObject> liveStop(Context context, int id) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveStop(LiveTRTCContracts.APP_ID, id, UserSystem.getFullName(context), String.valueOf(UserSystem.getUserId(context)))
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * Emits the viewer total as a boxed Integer.
     */
    public static Observable<Integer> getViewerTotal(Context context, int id) {
        return BFFHttpClient.getBFFLiveService(context)
                .getViewerTotal(id)
                .lift(new HttpResponseListOperator<Integer>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    public static Observable<JSONObject> userAction(Context context, LiveUserAction liveUserAction) {
        return BFFHttpClient.getBFFLiveService(context)
                .userAction(liveUserAction)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * getPlaybacks lists playbacks for a live id; getPlayback and getPlaybackUrl take a playback
     * id instead.
     */
    public static Observable<LivePlaybackResult> getPlaybacks(Context context, int liveId) {
        return BFFHttpClient.getBFFLiveService(context)
                .getPlaybacks(liveId)
                .lift(new HttpResponseListOperator<LivePlaybackResult>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    public static Observable<LivePlaybackBean> getPlayback(Context context, int playbackId) {
        return BFFHttpClient.getBFFLiveService(context)
                .getPlayback(playbackId)
                .lift(new HttpResponseListOperator<LivePlaybackBean>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * courseType is forwarded with the playback id; the URL data arrives as a JSONObject.
     */
    public static Observable<JSONObject> getPlaybackUrl(Context context, int playbackId, String courseType) {
        return BFFHttpClient.getBFFLiveService(context)
                .getPlaybackUrl(playbackId, courseType)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    public static Observable<LiveRealTimeUserResult> getLiveRealtimeUsers(Context context, int id) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveRealtimeUsers(id)
                .lift(new HttpResponseListOperator<LiveRealTimeUserResult>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * Submits a LiveIssueInfo body and returns the reply as JSONObject.
     */
    public static Observable<JSONObject> liveIssue(Context context, LiveIssueInfo liveIssueInfo) {
        return BFFHttpClient.getBFFLiveService(context)
                .liveIssue(liveIssueInfo)
                .lift(new HttpResponseListOperator<JSONObject>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * Paging values are forwarded as given, and the user id is always taken from UserSystem rather
     * than passed in.
     */
    public static Observable<BFFListResult<LiveDetail>> getLiveList(Context context, String role, int pageNumber, int pageSize) {
        return BFFHttpClient.getBFFLiveService(context)
                .getLiveList(role, String.valueOf(UserSystem.getUserId(context)), pageNumber, pageSize)
                .lift(new HttpResponseListOperator<BFFListResult<LiveDetail>>())
                .compose(RxUtils.applyComputationSchedulers());
    }

    /**
     * Unlike every other method here, no HttpResponseListOperator is applied. Subscribers receive
     * the raw OkHttp ResponseBody and must read and close it themselves.
     */
    public static Observable<ResponseBody> getLiveInvitationPreview(Context context, int id) {
        return BFFHttpClient
                .getBFFLiveService(context)
                .getLiveInvitationPreview(id)
                .compose(RxUtils.applyComputationSchedulers());
    }

}
