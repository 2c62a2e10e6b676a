/*
 * Builds a Retrofit service whose calls return RxJava Observables and whose JSON bodies are
 * converted with Gson. Every request first passes through an interceptor that rebuilds it with
 * user-center headers. It then passes through a logging interceptor. Each call to createRxService
 * builds a new OkHttpClient and Retrofit instance, so callers such as UserInfoHttpClient keep the
 * result.
 */
package com.obleren.userinfoconfig.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.obleren.base.utils.PackageUtil;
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
    public static <T> T createRxService(Context context, Class<T> service, String baseUrl) {

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // set the read and write timeouts
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        // The connect timeout is not set, so it keeps OkHttp's default.
        httpClient.writeTimeout(20, TimeUnit.SECONDS);

        // Custom request header
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                // The interceptor runs for every request, so header values such as the token are
                // read fresh each time rather than fixed when the service is built.
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();
                // add all the request headers
                ServiceGenerator.assembleUserCenterHeaders(requestBuilder, context);

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }

        });

        // It is added after the header interceptor, so the logged request includes those headers.
        // Only a debuggable build logs at BODY level, the full request and response bodies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        httpClient.addInterceptor(loggingInterceptor);

        // The UserInfoApi paths begin with "/", so Retrofit resolves them against the host root
        // and drops any path segment in baseUrl.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .build();

        return retrofit.create(service);
    }

    /**
     * header() replaces any existing value of the same name, so these values override headers of
     * the same name set elsewhere on the request. The trace id is fetched per request without the
     * context.
     */
    private static void assembleUserCenterHeaders(Request.Builder requestBuilder, Context context) {
        requestBuilder.header("appVersion", PackageUtil.getAppVersion(context));
        requestBuilder.header("X-Security-Id", UserCenterUtil.getSecurityId(context));
        requestBuilder.header("X-User-Agent", UserCenterUtil.getUserAgent(context));
        requestBuilder.header("X-User-Token", UserCenterUtil.getUserToken(context));
        requestBuilder.header("X-Trace-Id", UserCenterUtil.getTraceId());
    }
}
