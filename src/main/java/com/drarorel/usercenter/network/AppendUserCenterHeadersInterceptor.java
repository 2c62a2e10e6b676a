/*
 * OkHttp interceptor, kept as one shared instance, that stamps each outgoing request with a JSON
 * content type and user center headers read from UserCenterUtil. It then passes the rebuilt
 * request down the chain. UserCenterHttpClient adds it to the credits, data and account services.
 */
package com.drarorel.usercenter.network;

import android.content.Context;

import com.obleren.base.utils.UserCenterUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Default user center headers
 */
public class AppendUserCenterHeadersInterceptor implements Interceptor {

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private volatile static AppendUserCenterHeadersInterceptor instance;

    private Context context;

    /**
     * Only the first call's Context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static AppendUserCenterHeadersInterceptor getInstance(Context context) {
        if (instance == null) {
            synchronized (AppendUserCenterHeadersInterceptor.class) {
                if (instance == null) {
                    instance = new AppendUserCenterHeadersInterceptor(context);
                }
            }
        }
        return instance;
    }

    private AppendUserCenterHeadersInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value already set under that name, so a caller's own Content-Type
        // is overwritten. The values are read again on each request, so a new token or trace id
        // applies from the next call.
        Request.Builder builder = chain.request().newBuilder();

        builder.header("Content-Type", "application/json");
        builder.header("X-Security-Id", UserCenterUtil.getSecurityId(context));
        builder.header("X-User-Agent", UserCenterUtil.getUserAgent(context));
        builder.header("X-User-Token", UserCenterUtil.getUserToken(context));
        builder.header("X-Trace-Id", UserCenterUtil.getTraceId());

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
