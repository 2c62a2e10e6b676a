/*
 * Fetches the privacy policy URL on an RxJava IO thread, turning it into a conditional GET by
 * adding the stored If-Modified-Since header when one exists. The response's Last-Modified, the
 * show-privacy flag and today's date are written to MySharedPreferences. When the caller marks the
 * check as expired, the newly stored Last-Modified becomes the next If-Modified-Since.
 * updatePrivacyData does the same promotion directly and clears the show flag.
 */
package com.drarorel.dossier.http;

import android.content.Context;
import android.text.TextUtils;

import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.LogUtil;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PrivacyHttpClient {
    private static final int CACHE_SIZE_BYTES = 2 * 1024 * 1024;


    /**
     * 隐私政策弹框业务逻辑
     *
     * @param isExpired 是否过期
     */
    public static void sendRequestWithOkhttp(final Context context, final String url, boolean isExpired) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //获取 If-Modified-Since
        String ifModifiedSince = MySharedPreferences.getIfModifiedSince();
        //有的话，添加设置Header的Interceptor
        if (!TextUtils.isEmpty(ifModifiedSince)) {
            // The header interceptor is added only when a date is stored, so the first request
            // ever made is unconditional and always gets a full response.
            builder.addInterceptor(chain -> {
                Request originRequest = chain.request();
                Request.Builder requestBuilder = originRequest.newBuilder();
                //有则添加，上次请求成功后存储的本地If-Modified-Since
                requestBuilder.addHeader("If-Modified-Since", ifModifiedSince);
                Response response = chain.proceed(requestBuilder.build());
                return response;
            });
        }
        //拉取服务器数据内容
        Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                try {
                    Request request = new Request.Builder().url(url).build();
                    // A new client is built from the builder for each call, and execute blocks,
                    // which is why the work is moved to Schedulers.io below.
                    Response response = builder.build().newCall(request).execute();
                    subscriber.onNext(response);
                } catch (IOException e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    // Last-Modified is saved from every response, whatever its status code.
                    MySharedPreferences.setLastModified(response.header("Last-Modified"));
                    //不过期才需要重置显示
                    if (response.code() == 200 && !isExpired) {
                        //如果是不是200自动不显示
                        MySharedPreferences.setShowPrivacy(true);
                    }
                    //如果过期，更新上次的if-modified-since，否则等下次过期再更新
                    if (isExpired) {
                        // Reads back the value saved at the top of this handler, so the next
                        // request is conditional on this response's date.
                        MySharedPreferences.setIfModifiedSince(MySharedPreferences.getLastModified());
                    }
                    // 记录本次请求日期
                    MySharedPreferences.setPrivacyRequestTime(TimeUtil.getTimeYMD());
                    // The body is never read; closing the response releases its connection.
                    response.close();

                }, e -> {
                    // On failure nothing is stored, not even the request date, so the preference
                    // values stay as they were.
                    LogUtil.d("Privacy request", "隐私协议请求失败");
                });


    }

    /**
     * 动态更新隐私协议的情况
     */
    public static void updatePrivacyData() {
        MySharedPreferences.setShowPrivacy(false);
        MySharedPreferences.setIfModifiedSince(MySharedPreferences.getLastModified());

    }
}
