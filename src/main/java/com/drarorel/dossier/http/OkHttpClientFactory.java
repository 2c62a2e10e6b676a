/*
 * Supplies shared OkHttp clients with a 30 second read timeout, a 15 second connect timeout and
 * retry on connection failure. Both clients live in a nested holder class, so they are built on
 * the first call to getDefaultClient or getClientForDownload. The JVM's class initialization
 * guarantees each is created once, even across threads. A separate public 10 MB Cache in the
 * directory from IOUtils is built when this outer class initializes.
 */
package com.drarorel.dossier.http;

import com.drarorel.dossier.util.IOUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Retrofit网络请求Client
 */
public class OkHttpClientFactory {

    /**
     * 缓存超时时间为60s
     */
    public static final int CACHE_SECONDS = 60;

    /**
     * 设置10M的缓存
     */
    public static final long CACHE_SIZE = 10 * 1024 * 1024;

    public static final Cache cache = new Cache(IOUtils.getHttpCacheDir(), CACHE_SIZE);

    public static OkHttpClient getDefaultClient() {
        return OkHttpClientHolder.INSTANCE;
    }

    private static OkHttpClient createDefault() {
        try {
            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder builder = client.newBuilder();

            final int readTimeOut = 30;
            final int connectTimeOut = 15;

            // 使用系统默认的证书校验
            builder.retryOnConnectionFailure(true).readTimeout(readTimeOut, TimeUnit.SECONDS)
                    .connectTimeout(connectTimeOut, TimeUnit.SECONDS);
            return builder.build();
        } catch (final Exception e) {
            // Inside the holder's static initializer, this exception surfaces to the first caller
            // as ExceptionInInitializerError.
            throw new RuntimeException(e);
        }
    }

    static OkHttpClient getClientForDownload() {
        return OkHttpClientHolder.INSTANCE_FOR_DOWNLOAD;
    }

    private static class OkHttpClientHolder {

        private static OkHttpClient INSTANCE = createDefault();
        /**
         * Derived through newBuilder, so it shares the default client's connection pool and
         * dispatcher while applying its own settings.
         */
        private static OkHttpClient INSTANCE_FOR_DOWNLOAD = INSTANCE.newBuilder().retryOnConnectionFailure(true)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS).build();
    }
}
