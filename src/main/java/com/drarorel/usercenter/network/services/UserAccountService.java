/*
 * Declares the Retrofit contract for passport and profile calls: login, signup with automatic
 * login, logout, captcha request and check, password change or reset, device binding and
 * unbinding, account and profile reads and updates, avatar and audit uploads, and a token check.
 * Each method returns an RxJava Observable, so Retrofit builds the request from the annotations
 * and sends it when that Observable is subscribed. Paths that start with a slash resolve against
 * the root of the base URL's host, while the invite-code call names an absolute URL and so ignores
 * the base URL. Most replies are parsed into NewBaseJsonResult, some with a typed payload.
 */
package com.drarorel.usercenter.network.services;

import com.drarorel.usercenter.models.BasicInfo.ClientInfo;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.ResultStatusResult;
import com.drarorel.usercenter.models.register.RegisterInfo;
import com.drarorel.usercenter.models.update.AccountInfo;
import com.drarorel.usercenter.models.update.HospitalInfo;
import com.drarorel.usercenter.models.update.PasswordInfo;
import com.drarorel.usercenter.models.update.SchoolInfo;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.models.user.UserInfo;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Several methods share an endpoint and differ only by HTTP verb or extras: updateAccountInfo
 * posts and addAccountInfo puts to the same account/{type} path, changePassword posts and
 * resetPassword puts the same PasswordInfo, and getCaptchaNew reaches the same captcha path as
 * getCaptcha but appends query parameters, which Retrofit leaves out when their value is null.
 * getUserProfile wraps the body in Response so callers can read the HTTP status and headers,
 * uploadAvatar discards the body, and verifyInviteCode returns the raw ResponseBody of a
 * form-encoded post.
 */
public interface UserAccountService {

    /**
     * 登录，返回token
     */
    @POST("/passport/default/login")
    Observable<NewBaseJsonResult<String>> doLogin(@Body HashMap<String, String> loginInfo);


    /**
     * 退出登录
     */
    @DELETE("/passport/default/logout")
    Observable<NewBaseJsonResult> logout();

    /**
     * 注册并自动登录
     */
    @POST("/passport/default/signup/mobile/auto/login")
    Observable<NewBaseJsonResult<String>> doRegisterWithAutoLogin(@Body RegisterInfo registerInfo);


    /**
     * 更新用户信息（认证）
     */
    @Multipart
    @POST("/profile/default/audit/doctor")
    Observable<NewBaseJsonResult> authenticateUser(@PartMap Map<String, RequestBody> partMap);

    /**
     * 更新用户头像
     */
    @Multipart
    @POST("/profile/default/avatar")
    Observable<Void> uploadAvatar(@Part MultipartBody.Part file);

    /**
     * 更新用户信息（单接口）
     */
    @POST("/profile/default/user/_profile")
    Observable<NewBaseJsonResult> updateUserProfile(@Body Profile profile);
    /**
     * 更新用户信息（多接口，教育信息）
     */
    @POST("/profile/default/user/_school")
    Observable<NewBaseJsonResult> updateSchoolInfo(@Body List<SchoolInfo> info);
    /**
     * 更新用户信息（多接口，医院信息）
     */
    @POST("/profile/default/user/_hospital")
    Observable<NewBaseJsonResult> updateHospitalInfo(@Body List<HospitalInfo> info);
    /**
     * 更新账号信息
     */
    @POST("/passport/default/account/{type}")
    Observable<NewBaseJsonResult> updateAccountInfo(@Path("type") String type, @Body AccountInfo info);
    /**
     * 新增账号信息
     */
    @PUT("/passport/default/account/{type}")
    Observable<NewBaseJsonResult> addAccountInfo(@Path("type") String type, @Body AccountInfo info);
    /**
     * 查询各类账号信息
     */
    @GET("/passport/default/account/")
    Observable<NewBaseJsonResult<List<Account>>> getAccountInfo();
    /**
     * 查询完善状态
     */
    @GET("/profile/default/user/info/status")
    Observable<NewBaseJsonResult<JsonObject>> getUserInfoStatus();
    /**
     * 按类型获取用户信息
     */
    @GET("/profile/default/user/{data_types}")
    Observable<NewBaseJsonResult<UserInfo>> getUserInfoByTypes(@Path("data_types") String dataTypeStr);


    /**
     * 获取验证码
     */
    @POST("/passport/default/captcha/{scene}/{captchaType}/{account}")
    Observable<NewBaseJsonResult<String>> getCaptcha(@Path("scene") String scene, @Path("captchaType") String captchaType , @Path("account") String account);

    /**
     * 获取验证码（重新定义）
     */
    @POST("/passport/default/captcha/{scene}/{captchaType}/{account}")
    Observable<NewBaseJsonResult<String>> getCaptchaNew(@Path("scene") String scene,
                                                        @Path("captchaType") String captchaType,
                                                        @Path("account") String account,
                                                        @Query("verificationCode") String verificationCode,
                                                        @Query("randomString") String randomString,
                                                        @Query("captchaChannel") String captchaChannel,
                                                        @Query("captchaAppId") String captchaAppId,
                                                        @Query("projectId") String projectId);

    /**
     * 校验验证码
     */
    @PUT("/passport/default/captcha/validate/{account}/{type}/{scene}/{code}")
    Observable<NewBaseJsonResult> captchaValidate(@Path("account") String account, @Path("type") String type, @Path("scene") String scene, @Path("code") String code, @Query("projectId") String projectId);


    /**
     * 绑定设备
     */
    @POST("/passport/default/context")
    Observable<NewBaseJsonResult<String>> bindDevice(@Body ClientInfo info);

    /**
     * 解绑设备
     */
    @DELETE("/passport/default/logout/{deviceId}/{appName}")
    Observable<NewBaseJsonResult> ubBindDevice(@Path("deviceId") String deviceId, @Path("appName") String appName);


    /**
     * 获取用户信息
     */
    @GET("/profile/default/user/_profile")
    Observable<Response<NewBaseJsonResult<UserInfo>>> getUserProfile();

    /**
     * 更改密码
     */
    @POST("/passport/default/password")
    Observable<NewBaseJsonResult> changePassword(@Body PasswordInfo info);
    /**
     * 重置密码
     */
    @PUT("/passport/default/password")
    Observable<NewBaseJsonResult> resetPassword(@Body PasswordInfo info);



    /**
     * 验证token是否过期
     */
    @GET("/passport/default/token/isvalid")
    Observable<ResultStatusResult> isTokenvalid();

    /**
     * 验证邀请码
     */
    @FormUrlEncoded
    @POST("https://userextend.example/user-extend/invitecode/saveInviteInfo")
    Observable<ResponseBody> verifyInviteCode(@Field("sessionKey") String sessionKey,
                                              @Field("inviteCode") String inviteCode,
                                              @Field("deviceId") String deviceId,
                                              @Field("deviceIdMix") String deviceIdMix,
                                              @Field("appName") String appName);

}
