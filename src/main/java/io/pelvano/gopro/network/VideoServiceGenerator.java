/*
 * Builds Retrofit services whose OkHttp client stamps each request with device statistics and
 * user-identity headers. createRxService adds an interceptor that runs both assemble methods on a
 * copy of each outgoing request when it is sent. It then adds basic logging, Gson conversion and
 * RxJava call adaptation. Nothing is cached: each call produces a fresh client and service.
 */
package io.pelvano.gopro.network;

import android.content.Context;
import android.os.Build;

import com.obleren.base.utils.NetworkUtil;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.base.utils.UserCenterUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class VideoServiceGenerator {
    /**
     * Only the read and write timeouts are set, so the connect timeout keeps its OkHttp default.
     */
    public static <T> T createRxService(final Context context, Class<T> serviceClass, String baseUrl, final String securityId, final String userAgent, final String userToken) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.writeTimeout(20, TimeUnit.SECONDS);

        // Headers are rebuilt for every request, so wifi state, network type and trace id reflect
        // the moment of sending, not when the service was created.
        httpClient.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                // header() replaces rather than appends, so the values set here override any
                // same-named header already on the request.
                Request.Builder builder = chain.request().newBuilder();
                assembleStatisticsHeaders(builder, context);
                assembleUserCenterHeaders(builder, context, securityId, userAgent, userToken);
                return chain.proceed(builder.build());
            }
        });

        // Headers carry the user token, so only request and response lines are logged
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // This is added after the header interceptor, so it sees the request that interceptor
        // rebuilt.
        httpClient.addInterceptor(interceptor);
        Retrofit serviceRetrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .build();
        return serviceRetrofit.create(serviceClass);
    }


    private static void assembleStatisticsHeaders(Request.Builder builder, Context context) {
        builder.header("appName", PackageUtil.getAppName(context));
        builder.header("appVersion", PackageUtil.getAppVersion(context));
        builder.header("IP", NetworkUtil.getIPAddress(true));
        builder.header("os", "Android");
        builder.header("wifi", String.valueOf(NetworkUtil.isWifi(context)));
        builder.header("model", Build.MODEL);
        builder.header("screenHeight", String.valueOf(ScreenUtil.getScreenHeight(context)));
        builder.header("networkType", NetworkUtil.getNetworkType(context));
        builder.header("screenWidth", String.valueOf(ScreenUtil.getScreenWidth(context)));
        // Any character other than tab or printable ASCII becomes '?' to keep the value valid for
        // OkHttp. For example, a carrier name with two accented letters keeps its length but shows
        // two '?'. String.valueOf turns a null name into "null".
        builder.header("carrier", String.valueOf(NetworkUtil.getCarrierName(context)).replaceAll("[^\\t\\x20-\\x7e]", "?"));
        builder.header("osVersion", Build.VERSION.RELEASE);
        builder.header("manufacturer", Build.MANUFACTURER);
    }

    private static void assembleUserCenterHeaders(Request.Builder builder, Context context, String securityId, String userAgent, String userToken) {
        builder.header("X-Security-Id", securityId);
        builder.header("X-User-Agent", userAgent);
        builder.header("X-User-Token", userToken);
        builder.header("X-Trace-Id", UserCenterUtil.getTraceId());
    }
}
