/*
 * Builds Retrofit services whose calls return RxJava observables and parse JSON with Gson, over an
 * OkHttp client that adds device, app and user headers to every request. Each call to
 * createRxService makes a new client and Retrofit instance, which is why BFFHttpClient caches the
 * result. Requests then pass through a BASIC-level logging interceptor.
 */
package com.welveza.bff.network;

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



    /**
     * Retrofit's Builder throws if baseUrl is not a valid URL, or if it has a path that does not
     * end in '/'.
     */
    public static <T> T createRxService(final Context context, Class<T> serviceClass, String baseUrl) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // No connect timeout is set, so OkHttp's default applies; a read may wait up to 60 s and a
        // write up to 20 s.
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(20, TimeUnit.SECONDS);
        httpClient.addInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder newRequestBuilder = chain.request().newBuilder();

                        // Headers are computed for each request, not once per client, so values
                        // such as network type, IP and user token reflect the moment the request
                        // is sent.
                        assembleStatisticsHeaders(newRequestBuilder, context);
                        // builder.header replaces any header of the same name, so these values
                        // override ones the service method set.
                        assembleUserCenterHeaders(newRequestBuilder, context);
                        return chain.proceed(newRequestBuilder.build());
                    }
                });
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BASIC keeps the user token headers out of the log
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient.addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .build();

        return retrofit.create(serviceClass);
    }

    /**
     * OkHttp's header() rejects a null value or non-ASCII text, yet only appName and carrier go
     * through toHeaderValue; the other values are sent as the helpers return them.
     */
    private static void assembleStatisticsHeaders(Request.Builder builder, Context context) {
        builder.header("appName", toHeaderValue(PackageUtil.getAppName(context)));
        builder.header("appVersion", PackageUtil.getAppVersion(context));
        builder.header("IP", NetworkUtil.getIPAddress(true));
        builder.header("os", "Android");
        builder.header("wifi", String.valueOf(NetworkUtil.isWifi(context)));
        builder.header("model", Build.MODEL);
        builder.header("screenHeight", String.valueOf(ScreenUtil.getScreenHeight(context)));
        builder.header("networkType", NetworkUtil.getNetworkType(context));
        builder.header("screenWidth", String.valueOf(ScreenUtil.getScreenWidth(context)));
        // String.valueOf turns a null carrier name into the text "null" before it is cleaned.
        builder.header("carrier", toHeaderValue(String.valueOf(NetworkUtil.getCarrierName(context))));
        builder.header("osVersion", Build.VERSION.RELEASE);
        builder.header("manufacturer", Build.MANUFACTURER);
    }

    // Header values may only hold printable ASCII and tab; any other character becomes '?'.
    private static String toHeaderValue(String value) {
        if (value == null) {
            return null;
        }
        // Length is kept, with one '?' per replaced char; for example "Café" becomes "Caf?".
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            sb.append((c == '\t' || (c >= 0x20 && c < 0x7f)) ? c : '?');
        }
        return sb.toString();
    }

    /**
     * These four headers carry user-center identity on each call, and their values are read from
     * UserCenterUtil at send time.
     */
    private static void assembleUserCenterHeaders(Request.Builder builder, Context context) {
        builder.header("X-Security-Id", UserCenterUtil.getSecurityId(context));
        builder.header("X-User-Agent", UserCenterUtil.getUserAgent(context));
        builder.header("X-User-Token", UserCenterUtil.getUserToken(context));
        builder.header("X-Trace-Id", UserCenterUtil.getTraceId());
    }
}
