package com.welveza.bff.network.service;

import com.welveza.bff.module.user.UserAuthInfo;
import com.welveza.bff.network.HttpResult;

import retrofit2.http.GET;

import rx.Observable;

/**
 * 用户相关接口
 */
public interface BFFUserService {

    /**
     * 获取用户实名认证信息
     */
    @GET("/common-bff/user-auth/user/authentication/info")
    Observable<HttpResult<UserAuthInfo>> getUserAuthInfo();

}
