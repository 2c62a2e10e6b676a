/*
 * Provides the HTTP plumbing for the notification API. getNotificationService lazily builds one
 * Retrofit service on a shared OkHttpClient. That client's interceptor adds JSON and user identity
 * headers to every request. doPost is a separate blocking POST used for component action URLs. It
 * sends the security id and user token only when isServiceOrigin matches the URL to the service
 * base URL.
 */
package com.pribelio.notification.service;

import android.content.Context;
import android.text.TextUtils;

import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.UserCenterUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationHttpClient {
    public static final String GET_NOTIFICATION_ACTION_PREV = "prev"; //上址
    public static final String GET_NOTIFICATION_ACTION_NEXT = "next"; //下址
    /**
     * volatile, so the double-checked locking in getNotificationService publishes a fully built
     * service to other threads.
     */
    private static volatile NotificationService notificationService; //消息中心服务
    /**
     * Built once and shared. Its interceptor keeps the Context passed on the first call and reads
     * headers through it for every later request.
     */
    private static OkHttpClient okHttpClient;

    public static NotificationService getNotificationService(Context context) {
        // Double-checked: only the first call builds the service, so the base URL is read once and
        // later changes to it are not seen.
        if (notificationService == null) {
            synchronized (NotificationHttpClient.class) {
                if (notificationService == null) {
                    notificationService = createRxService(context, NotificationService.class, PropertyUtils.getXMBUrl());
                }
            }
        }
        return notificationService;
    }

    /**
     * Builds a Retrofit service that returns RxJava Observables and parses JSON bodies with Gson.
     */
    private static <T> T createRxService(Context context, Class<T> service, String baseUrl) {
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(getOkHttpClient(context))
                .build()
                .create(service);
    }

    public static OkHttpClient getOkHttpClient(Context context) {
        if (okHttpClient == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            // Read and write timeouts are set here; the connect timeout stays at the OkHttp
            // default.
            client.readTimeout(30, TimeUnit.SECONDS);
            client.writeTimeout(20, TimeUnit.SECONDS);
            // Add interceptor to append header
            client.addInterceptor(chain -> {
                Request.Builder original = chain.request().newBuilder();

                original.addHeader("Content-Type", "application/json");
                original.addHeader("X-Security-Id", UserCenterUtil.getSecurityId(context));
                original.addHeader("X-Trace-Id", UserCenterUtil.getTraceId());
                original.addHeader("X-User-Agent", UserCenterUtil.getUserAgent(context));
                original.addHeader("X-User-Token", UserCenterUtil.getUserToken(context));

                Request request = original.build();
                return chain.proceed(request);
            });
            okHttpClient = client.build();
        }
        return okHttpClient;
    }

    /**
     * Blocking call, so it must run off the main thread. It returns true only for 200 or 204. An
     * empty url, any other code such as 201, or any exception gives false.
     */
    public static boolean doPost(String url,Context context){
        if (TextUtils.isEmpty(url)) return false;
        HttpURLConnection httpUrlConnection = null;
        OutputStream out = null;
        try {
            URL u = new URL(url);
            httpUrlConnection = (HttpURLConnection) u.openConnection();
            // Only the connect timeout is set; no read timeout is given.
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setRequestMethod("POST");
            // Output is enabled and the stream is opened below, but nothing is written to it.
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.addRequestProperty("Content-Type", "application/json");
            httpUrlConnection.addRequestProperty("Content-Encoding", "UTF-8");
            // The trace id and user agent go to any host. The security id and user token are added
            // only for the service's own origin.
            boolean sameOrigin = isServiceOrigin(u);
            if (sameOrigin) {
                httpUrlConnection.addRequestProperty("X-Security-Id", UserCenterUtil.getSecurityId(context));
            }
            httpUrlConnection.addRequestProperty("X-Trace-Id", UserCenterUtil.getTraceId());
            httpUrlConnection.addRequestProperty("X-User-Agent", UserCenterUtil.getUserAgent(context));
            if (sameOrigin) {
                httpUrlConnection.addRequestProperty("X-User-Token", UserCenterUtil.getUserToken(context));
            }
            httpUrlConnection.connect();
            out = httpUrlConnection.getOutputStream();
            int responseCode = httpUrlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HttpURLConnection.HTTP_OK) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (Exception e) {
                }
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (httpUrlConnection != null) {
                try {
                    httpUrlConnection.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Matches protocol and host ignoring case, and compares ports after replacing -1 with the
     * protocol default. For an https base with no port, an https URL on the same host with
     * explicit port 443 matches, since 443 equals 443. An http URL on that host does not match. A
     * base URL that fails to parse gives false.
     */
    private static boolean isServiceOrigin(URL u) {
        try {
            URL base = new URL(PropertyUtils.getXMBUrl());
            int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
            int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
            return base.getProtocol().equalsIgnoreCase(u.getProtocol())
                    && base.getHost().equalsIgnoreCase(u.getHost())
                    && basePort == port;
        } catch (Exception e) {
            return false;
        }
    }
}
