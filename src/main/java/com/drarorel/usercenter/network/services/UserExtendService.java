/*
 * Posts an invite code with session, device and app fields as a form-encoded body and hands back
 * the raw ResponseBody for the caller to parse; the leading slash makes the path resolve against
 * the host of the Retrofit base URL.
 */
package com.drarorel.usercenter.network.services;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserExtendService {


    /**
     * 邀请码验证登录
     */
    @FormUrlEncoded
    @POST("/user-extend/invitecode/saveInviteInfo")
    Observable<ResponseBody> verifyInviteCode(@Field("sessionKey") String sessionKey,
                                              @Field("inviteCode") String inviteCode,
                                              @Field("deviceId") String deviceId,
                                              @Field("deviceIdMix") String deviceIdMix,
                                              @Field("appName") String appName);
}
