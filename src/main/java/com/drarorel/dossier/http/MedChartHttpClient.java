/*
 * Holds two lazily built Retrofit services, one for the follow-up API and one for the UAS service,
 * each created once and then reused. Both are built by createRxService with the same OkHttp setup.
 * That setup has fixed read and write timeouts and an interceptor that adds session, client and
 * tracing headers to every request. Calls return RxJava observables, and bodies are mapped with
 * Gson.
 */
package com.drarorel.dossier.http;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.PhoneInfoUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.obleren.base.utils.UserCenterUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MedChartHttpClient {

    /**
     * volatile is needed by the double-checked locking below, so other threads never see a partly
     * built service.
     */
    private static volatile MedChartHttpService httpService;
    private static volatile UasService uasService;

    public static MedChartHttpService getServiceInstance() {
        if (httpService == null) {
            synchronized (MedChartHttpClient.class) {
                // Checked again inside the lock because another thread may have built the service
                // while this one waited.
                if (httpService == null) {
                    httpService = createRxService(MedChartHttpService.class, AppUrls.FOLLOWUP_NEW);
                }
            }
        }

        return httpService;
    }

    public static UasService getUasService() {


        if (uasService == null) {
            synchronized (MedChartHttpClient.class) {
                if (uasService == null) {
                    // The base URL is read only when the service is first built; later changes to
                    // it are not picked up.
                    uasService = createRxService(UasService.class, MedclipsPropertyUtil.getInstance().geUasUrl());
                }
            }
        }

        return uasService;
    }


    private static <T> T createRxService(Class<T> clazz, String baseUrl) {
        // 初始化okhttp
        OkHttpClient.Builder clientBuilder =
                new OkHttpClient.Builder();
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(20, TimeUnit.SECONDS);

        clientBuilder.addInterceptor(chain -> {
            Request.Builder builder = chain.request().newBuilder();

            // Header values are read per request inside the interceptor, so a token obtained after
            // the client was built is still sent. The same token goes in both sessionKey and
            // X-User-Token.
            builder.addHeader("sessionKey", UserSystemUtil.getUserToken());
            builder.addHeader("clientType", "android");
            builder.addHeader("clientVer", PhoneInfoUtils.getAppVersionNum());
            builder.addHeader("Content-Type", "application/json");


            builder.addHeader("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));
            builder.addHeader("X-Trace-Id", UserCenterUtil.getTraceId());
            builder.addHeader("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
            builder.addHeader("X-User-Token", UserSystemUtil.getUserToken());

            return chain.proceed(builder.build());
        });

        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(clientBuilder.build())
                .build()
                .create(clazz);
    }

}
