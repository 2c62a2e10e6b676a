/*
 * Builds a Retrofit service backed by an OkHttp client whose interceptor stamps device, app and
 * user-session headers onto every request before it is sent. Each call builds a new client, and
 * CommonHttpClient keeps the one it gets. Bodies are converted with Gson, and calls are exposed as
 * RxJava Observables.
 */
package com.obleren.commonservice.network;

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

  public static <T> T createRxService(final Context context, Class<T> service, String URL) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.readTimeout(60, TimeUnit.SECONDS);
    builder.writeTimeout(20, TimeUnit.SECONDS);
    // Headers are read again for each request, so a token or network change shows up in the next
    // call without rebuilding the client.
    builder.addInterceptor(
        new Interceptor() {
          @Override
          public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            assembleStatisticsHeaders(requestBuilder, context);
            // User-center headers go on after the statistics ones, and header() replaces any
            // earlier value of the same name, so a value already set on the request under these
            // names is overwritten.
            assembleUserCenterHeaders(requestBuilder, context);
            Request request = requestBuilder.build();
            return chain.proceed(request);
          }
        });

    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
    // BASIC keeps user tokens and upload credentials out of the log
    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    // Application interceptors run in the order they are added, so this logger sees the request
    // after the header interceptor has filled it in.
    builder.addInterceptor(httpLoggingInterceptor);

    // The RxJava adapter lets service methods return Observable, Gson converts request bodies and
    // responses, and URL is the base that endpoint paths resolve against.
    Retrofit retrofit = new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(URL)
        .client(builder.build())
        .build();
    T rxServiceInterface = retrofit.create(service);
    return rxServiceInterface;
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
    // Any character other than tab or printable ASCII is replaced with '?', because OkHttp rejects
    // header values outside that range, so a name of three non-ASCII characters becomes "???".
    // String.valueOf turns a null name into the text "null".
    builder.header("carrier", String.valueOf(NetworkUtil.getCarrierName(context)).replaceAll("[^\\t\\x20-\\x7e]", "?"));
    builder.header("osVersion", Build.VERSION.RELEASE);
    builder.header("manufacturer", Build.MANUFACTURER);
  }

  private static void assembleUserCenterHeaders(Request.Builder builder, Context context) {
    builder.header("X-Security-Id", UserCenterUtil.getSecurityId(context));
    builder.header("X-User-Agent", UserCenterUtil.getUserAgent(context));
    builder.header("X-User-Token", UserCenterUtil.getUserToken(context));
    builder.header("X-Trace-Id", UserCenterUtil.getTraceId());
  }
}
