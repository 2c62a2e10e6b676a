/*
 * Builds a VideoService against PropertyUtils.getBMUrl(). Each call creates a new client carrying
 * the given identity headers.
 */
package io.pelvano.gopro.network;

import android.content.Context;

import com.obleren.base.utils.PropertyUtils;

public class VideoHttpClient {
    public static VideoService getVideoService(Context context, String securityId, String userAgent, String userToken) {
        return VideoServiceGenerator.createRxService(context, VideoService.class, PropertyUtils.getBMUrl(), securityId, userAgent, userToken);
    }
}
