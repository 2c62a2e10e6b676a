/*
 * Declares the Retrofit calls behind user account features such as profile updates, verification
 * codes, registration, password change and reset, email and phone binding, session keys, user
 * info, image upload and invite codes. Nearly all are form-encoded POSTs to one servlet path,
 * where the caller's m value and the other fields are all that tell the requests apart. Two
 * session key lookups use a second servlet path, and the invite code check uses its own absolute
 * URL. All but one call carry the caller's sessionKey, and every response except the invite code
 * check is parsed into BaseResponseJsonObject around the type in the signature.
 */
package com.drarorel.usercenter.network;

import com.drarorel.usercenter.models.BaseResponseJsonObject;
import com.drarorel.usercenter.models.UserAuthStatusObject;
import com.drarorel.usercenter.models.UserInfo;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Query;

/**
 * A method call only builds a Call, and nothing is sent until execute() or enqueue(). execute()
 * blocks, so it must stay off the Android main thread, while enqueue() delivers the result to a
 * callback. A Call runs once, so clone() it to retry. These relative paths start with a slash, so
 * they resolve from the root of the base URL's host and any path in the base URL is dropped.
 * updateUserInfo and completeUserInfo post the same field names to the same path. The first also
 * sends Mobile and Email, and it types UserType and Status as int, so those two values always go
 * in the body.
 */
public interface UserCenterService {
    /**
     * 更新用户信息（完善资料）
     *
     * @param methodType
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserInfo>> updateUserInfo(@Field("m") String methodType,
                                                          @Field("sessionKey") String sessionStr,
                                                          @Field("Mobile") String Mobile,
                                                          @Field("Email") String Email,
                                                          @Field("Hospital") String Hospital,
                                                          @Field("Position") String Position,
                                                          @Field("University") String University,
                                                          @Field("TrueName") String TrueName,
                                                          @Field("Degree") String Degree,
                                                          @Field("UserType") int UserType,
                                                          @Field("UniversitySpeciality") String UniversitySpeciality,
                                                          @Field("MediacalSpeciality") String MediacalSpeciality,
                                                          @Field("Status") int Status);

    /**
     * 完善用户信息
     *
     * @param methodType
     * @param sessionStr
     * @param Hospital
     * @param Position
     * @param University
     * @param TrueName
     * @param Degree
     * @param UserType
     * @param UniversitySpeciality
     * @param MediacalSpeciality
     * @param Status
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserInfo>> completeUserInfo(@Field("m") String methodType,
                                                            @Field("sessionKey") String sessionStr,
                                                            @Field("Hospital") String Hospital,
                                                            @Field("Position") String Position,
                                                            @Field("University") String University,
                                                            @Field("TrueName") String TrueName,
                                                            @Field("Degree") String Degree,
                                                            @Field("UserType") String UserType,
                                                            @Field("UniversitySpeciality") String UniversitySpeciality,
                                                            @Field("MediacalSpeciality") String MediacalSpeciality,
                                                            @Field("Status") String Status);

    /**
     * 图片上传接口
     *
     * @param sessionKey
     * @return
     */
    @Multipart
    @POST("/UserService/UploadServlet")
    Call<BaseResponseJsonObject<UserAuthStatusObject>> upLoadImages(@Query("sessionKey") String sessionKey,
                                                                     @PartMap Map<String, RequestBody> params);

    /**
     * 通过手机验证
     *
     * @param methodType
     * @param mobile
     * @param verifyCode
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserInfo>> userVerify(@Field("m") String methodType,
                                                      @Field("Mobile") String mobile,
                                                      @Field("verification") String verifyCode,
                                                      @Field("sessionKey") String sessionStr);

    /**
     * @param methodType
     * @param Mobile
     * @param UserPassword
     * @param verification
     * @param sessionKey
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserInfo>> activatePhone(@Field("m") String methodType,
                                                         @Field("Mobile") String Mobile,
                                                         @Field("UserPassword") String UserPassword,
                                                         @Field("verification") String verification,
                                                         @Field("sessionKey") String sessionKey);


    /**
     * 发送手机验证码
     *
     * @param methodType
     * @param toMobile
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<Object>> sendVerificationCode(@Field("m") String methodType,
                                                              @Field("Mobile") String toMobile,
                                                              @Field("sessionKey") String sessionStr,
                                                              @Field("newType") String newType
    );

    /**
     * 修改密码
     *
     * @param methodType
     * @param newPassword
     * @param oldPassword
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserInfo>> updatePassword(@Field("m") String methodType,
                                                          @Field("newUserPassword") String newPassword,
                                                          @Field("oldUserPassword") String oldPassword,
                                                          @Field("sessionKey") String sessionStr);


    /**
     * 通过手机号重置密码
     *
     * @param methodType
     * @param toMobile
     * @param userPassword
     * @param verificationCode
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserInfo>> resetPasswordByMobile(@Field("m") String methodType,
                                                                 @Field("Mobile") String toMobile,
                                                                 @Field("UserPassword") String userPassword,
                                                                 @Field("verification") String verificationCode,
                                                                 @Field("sessionKey") String sessionStr);

    /**
     * 通过邮箱重置密码
     *
     * @param methodType
     * @param Email
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<Object>> resetPasswordByEmail(@Field("m") String methodType,
                                                              @Field("Email") String Email,
                                                              @Field("sessionKey") String sessionStr);

    /**
     * 注册账号
     *
     * @param methodType
     * @param sessionStr
     * @param Mobile
     * @param UserPassword
     * @param verification
     * @param InvitationCode
     * @param channelId
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserInfo>> registerUser(@Field("m") String methodType,
                                                        @Field("sessionKey") String sessionStr,
                                                        @Field("Mobile") String Mobile,
                                                        @Field("UserPassword") String UserPassword,
                                                        @Field("verification") String verification,
                                                        @Field("InvitationCode") String InvitationCode,
                                                        @Field("channelId") String channelId);

    /**
     * 绑定邮箱
     *
     * @param methodType
     * @param email
     * @param password
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserAuthStatusObject>> userBindingEmail(@Field("m") String methodType,
                                                                        @Field("Email") String email,
                                                                        @Field("UserPassword") String password,
                                                                        @Field("sessionKey") String sessionStr);

    /**
     * 绑定手机
     *
     * @param methodType
     * @param toMobile
     * @param verifyCode
     * @param userPassword
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserAuthStatusObject>> userBindingMobile(@Field("m") String methodType,
                                                                         @Field("Mobile") String toMobile,
                                                                         @Field("verification") String verifyCode,
                                                                         @Field("UserPassword") String userPassword,
                                                                         @Field("sessionKey") String sessionStr);
    /**
     * Sends an account and password, with the existing sessionKey, to the shared servlet and
     * returns the result as UserInfo. The two getSessionKeyByDeviceInfo overloads below differ:
     * they post to UserDataServlet and type the data as String. Those two differ only in whether
     * sessionKey is sent, and Java picks one by argument count. upLoadImages above is the one
     * multipart call: sessionKey travels in the query string and each map entry becomes a part
     * named by its key, so the caller builds each RequestBody with its media type.
     * verifyInviteCode returns a raw ResponseBody, which the caller must read and close.
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserInfo>> getSessionKey(@Field("m") String methodType,
                                                         @Field("Account") String userAccount,
                                                         @Field("UserPassword") String userPassword,
                                                         @Field("sessionKey") String sessionStr);

    /**
     * 根据设备信息获取登录sessionkey
     *
     * @param methodType
     * @param userID
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataServlet")
    Call<BaseResponseJsonObject<String>> getSessionKeyByDeviceInfo(@Field("m") String methodType,
                                                                   @Field("deviceInfo") String userID);

    /**
     * @param methodType
     * @param sessionStr
     * @param deviceID
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataServlet")
    Call<BaseResponseJsonObject<String>> getSessionKeyByDeviceInfo(@Field("m") String methodType,
                                                                   @Field("sessionKey") String sessionStr,
                                                                   @Field("deviceInfo") String deviceID);

    /**
     * 获取用户信息接口
     *
     * @param methodType
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserInfo>> getUserInfo(@Field("m") String methodType,
                                                       @Field("sessionKey") String sessionStr);

    /**
     * 获取登录后的基本信息
     *
     * @param methodType
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserInfo>> getLoginBasicUserInfo(@Field("m") String methodType,
                                                                 @Field("sessionKey") String sessionStr);

    /**
     * 获取用户验证状态
     *
     * @param methodType
     * @param sessionStr
     * @return
     */
    @FormUrlEncoded
    @POST("/UserService/UserDataNewServlet")
    Call<BaseResponseJsonObject<UserAuthStatusObject>> getUserAuthStatus(@Field("m") String methodType,
                                                                         @Field("sessionKey") String sessionStr);

    /**
     * 验证邀请码
     *
     * @param sessionKey
     * @param invitationCode
     * @param deviceId
     * @param deficeIdHash
     * @param appName
     * @return
     */
    @FormUrlEncoded
    @POST("https://userextend.company.example/user-extend/invitecode/saveInviteInfo")
    Call<ResponseBody> verifyInviteCode(@Field("sessionKey") String sessionKey,
                                        @Field("inviteCode") String invitationCode,
                                        @Field("deviceId") String deviceId,
                                        @Field("deviceIdMix") String deficeIdHash,
                                        @Field("appName") String appName);

}
