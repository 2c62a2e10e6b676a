/*
 * Builds a Retrofit service proxy on a newly created OkHttp client: setters record the base URL,
 * service interface, per-phase timeouts in seconds and an ordered interceptor list, and build
 * assembles them with RxJava call adaptation and Gson conversion. build may be called repeatedly;
 * each call makes a new client, and interceptors added between calls accumulate.
 */
package com.obleren.base.utils.network;

import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class XSLServiceBuilder<T> {
    /**
     * Timeouts stay 0 unless set, and OkHttp treats 0 as no timeout.
     */
    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;
    private String baseUrl;
    private Class<T> serviceClass;
    private List<Interceptor> interceptors;

    public XSLServiceBuilder() {
        interceptors = new ArrayList<>();
    }

    public XSLServiceBuilder<T> setConnectTimeout(int connectTimeoutSeconds) {
        // Unlike the read and write setters, this stores any value, including zero or a negative
        // number.
        connectTimeout = connectTimeoutSeconds;
        return this;
    }

    public XSLServiceBuilder<T> setReadTimeOut(int readTimeoutSeconds) {
        if (readTimeoutSeconds > 0) {
            readTimeout = readTimeoutSeconds;
        }
        return this;

    }

    public XSLServiceBuilder<T> setWriteTimeout(int writeTimeoutSeconds) {
        if (writeTimeoutSeconds > 0) {
            writeTimeout = writeTimeoutSeconds;
        }
        return this;
    }

    public XSLServiceBuilder<T> setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public XSLServiceBuilder<T> setServiceClass(Class<T> sClass) {
        serviceClass = sClass;
        return this;
    }

    public XSLServiceBuilder<T> addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    /**
     * Logs the request and response lines, without headers or bodies. It runs at its position in
     * the list, so it sees changes made by interceptors added before it but not by those added
     * after.
     */
    public XSLServiceBuilder<T> enableLog() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        interceptors.add(loggingInterceptor);
        return this;
    }

    public T build() {
        // Only emptiness and null are checked here; Retrofit's baseUrl still rejects a URL it
        // cannot parse or whose path does not end in "/".
        if (TextUtils.isEmpty(baseUrl) || serviceClass == null) {
            throw new InvalidParameterException("Service class and base url can't be null.");
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);

        // Added in list order as application interceptors, so the first one added sees the request
        // first and the response last.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(builder.build()).build();
        // Retrofit.create requires serviceClass to be an interface.
        return retrofit.create(serviceClass);
    }
}
