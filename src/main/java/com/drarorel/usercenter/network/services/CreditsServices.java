package com.drarorel.usercenter.network.services;

import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.credits.BalanceInfo;
import com.drarorel.usercenter.models.credits.MallEntryInfo;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

// 会员系统
public interface CreditsServices {

    /**
     * 会员余额查询 /casefolder-credits/currency/balance  GET
     * @return BalanceInfo 余额
     */
    @GET("/casefolder-credits/currency/balance")
    Observable<NewBaseJsonResult<BalanceInfo>> getBalanceInfo();

    /**
     * 会员商城入口 /casefolder-credits/currency/mall/entry GET
     * @return MallEntryInfo 会员商城
     */
    @GET("/casefolder-credits/currency/mall/entry")
    Observable<NewBaseJsonResult<MallEntryInfo>> getMallEntry();

    /**
     * 设置支付密码 /casefolder-credits/balance/wallet_password/set_pass POST
     */
    @POST("/casefolder-credits/balance/wallet_password/set_pass")
    Observable<NewBaseJsonResult<String>> setPinCode(@Body Map param);
}
