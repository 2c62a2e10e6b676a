/*
 * Fetches the current user's auth info from the BFF user service as an Observable. It lifts the
 * reply through HttpResponseListOperator and applies the computation schedulers.
 */
package com.welveza.bff;

import android.content.Context;

import com.welveza.bff.module.user.UserAuthInfo;
import com.welveza.bff.network.BFFHttpClient;
import com.welveza.bff.network.HttpResponseListOperator;
import com.welveza.bff.utils.RxUtils;

import rx.Observable;

/**
 * @description 用户相关BFF接口聚合
 */
public class BFFUserTool {

    /**
     * Takes no user argument; the service decides which user's info is returned.
     */
    public static Observable<UserAuthInfo> getUserAuthInfo(Context context) {
        return BFFHttpClient.getBffUserService(context)
                .getUserAuthInfo()
                .lift(new HttpResponseListOperator<UserAuthInfo>())
                .compose(RxUtils.<UserAuthInfo>applyComputationSchedulers());
    }

}
