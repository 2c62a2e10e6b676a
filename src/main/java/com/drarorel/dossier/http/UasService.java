/*
 * Retrofit interface for starting face verification and polling its result. Both paths begin with
 * "/", so Retrofit resolves them against the host root of the base URL and drops any path the base
 * URL has.
 */
package com.drarorel.dossier.http;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.medicalrecord.usercenter.faceDectect.model.FaceVerPrepareInfo;
import com.drarorel.dossier.medicalrecord.usercenter.faceDectect.model.FaceVerStatusInfo;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface UasService {

    @POST("/passport/default/face/verification/prepare")
    Observable<HttpResult<FaceVerPrepareInfo>> getFaceVerPrepareInfo(@Body JSONObject login);

    /**
     * All three values are sent as query parameters on a GET.
     */
    @GET("/passport/default/face/verification/result")
    Observable<HttpResult<FaceVerStatusInfo>> getFaceVerResult(@Query("id") long id, @Query("uid") String uid, @Query("channelId") int channelId);
}
