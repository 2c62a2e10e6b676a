/*
 * Builds a Retrofit service for a base URL whose calls return RxJava Observables with Gson-parsed
 * bodies. Its OkHttp client runs a header interceptor on every request and then a BASIC logging
 * interceptor. The interceptor adds app, device and network statistics plus user-center identity
 * headers, read fresh when each request is made.
 */
package com.welveza.ad.network;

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

public class ServiceGenerator {

    public static <T> T createRxService(final Context context, Class<T> serviceClass, String baseUrl) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Reads time out after 30 s and writes after 20 s; the connect timeout stays at OkHttp's
        // default.
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(20, TimeUnit.SECONDS);

        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();

                // header() replaces any existing value with the same name, so these values
                // override same-named headers already on the request.
                assembleStatisticsHeaders(requestBuilder, context);
                assembleUserCenterHeaders(requestBuilder, context);
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // headers carry user tokens, so they are kept out of the log
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Added after the header interceptor, so it logs requests that already carry the added
        // headers, though BASIC prints only the request line and a response summary.
        httpClientBuilder.addInterceptor(loggingInterceptor);
        OkHttpClient client = httpClientBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(client)
                .build();

        // Each call builds a new client and Retrofit instance; AdServiceHttpClient keeps a single
        // result.
        return retrofit.create(serviceClass);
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
        // OkHttp rejects header values containing characters other than tab and printable ASCII,
        // so each such character becomes '?'; a carrier name of three non-Latin characters becomes
        // "???". String.valueOf turns a null name into "null".
        builder.header("carrier", String.valueOf(NetworkUtil.getCarrierName(context)).replaceAll("[^\\t\\x20-\\x7e]", "?"));
        builder.header("osVersion", android.os.Build.VERSION.RELEASE);
        builder.header("manufacturer", android.os.Build.MANUFACTURER);
    }

    private static void assembleUserCenterHeaders(Request.Builder builder, Context context) {
        builder.header("X-Security-Id", UserCenterUtil.getSecurityId(context));
        builder.header("X-User-Agent", UserCenterUtil.getUserAgent(context));
        builder.header("X-User-Token", UserCenterUtil.getUserToken(context));
        builder.header("X-Trace-Id", UserCenterUtil.getTraceId());
    }

}
