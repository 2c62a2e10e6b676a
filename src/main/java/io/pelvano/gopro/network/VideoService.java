/*
 * Declares the token-fetch and video-save calls for Retrofit. Both replies arrive as raw
 * JsonObject.
 */
package io.pelvano.gopro.network;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface VideoService {

    @GET("/api/be/video/token")
    Observable<JsonObject> getToken();

    @POST("/api/be/mobile-video/save")
    Observable<JsonObject> saveVideo(@Body SavaBean savaBean);
}
