/*
 * Retrofit endpoints for the push backend, resolved against the base URL set in XSLPushHttpClient
 * and returned as Rx Observables.
 */
package com.welveza.push.network;

import com.welveza.push.model.BaseJsonResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface PushService {
    /**
     * The brand argument fills the {brand_prefix} segment, and the response wraps an Integer.
     */
    @GET("/push_service/device/{brand_prefix}/switch")
    Observable<BaseJsonResult<Integer>> getPushProviderType(@Path("brand_prefix") String brand);

    /**
     * Form-encoded POST; XSLPushManager.bindToWelveza fills each field from the matching key of
     * its assembled map.
     */
    @FormUrlEncoded
    @POST("/push_service/device/bind")
    Observable<BaseJsonResult> bindToWelveZa(@Field("sign") String sign,
                                                @Field("token") String token,
                                                @Field("channelType") String channelType,
                                                @Field("permission") String permission);
}
