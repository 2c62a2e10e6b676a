/*
 * Static entry points for the token and save calls. Each builds a fresh service with the given
 * identity headers and passes the Observable through RxUtils.applySchedulers().
 */
package io.pelvano.gopro.network;

import android.content.Context;

import com.google.gson.JsonObject;

import rx.Observable;

public class VideoTool {

    public static Observable<JsonObject> getToken(Context context, String securityId, String userAgent, String userToken) {
        return VideoHttpClient.getVideoService(context, securityId, userAgent, userToken).getToken()
                .compose(RxUtils.<JsonObject>applySchedulers());
    }

    /**
     * Packs the four video fields into a SavaBean that becomes the POST body.
     */
    public static Observable<JsonObject> saveVideo(Context context, String pptUid, String vid, String title, int[] pageRecordTime, String securityId, String userAgent, String userToken) {
        return VideoHttpClient.getVideoService(context, securityId, userAgent, userToken).saveVideo(new SavaBean(pptUid, vid, title, pageRecordTime))
                .compose(RxUtils.<JsonObject>applySchedulers());
    }

}
