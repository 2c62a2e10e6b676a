/*
 * Provides an RxJava OnSubscribe that, on each subscription, makes a blocking GET with user-center
 * headers to the gateway's web auth routes endpoint and emits one value before completing. The
 * value is the parsed result's data on success and an empty string on any unsuccessful HTTP or
 * result status. Network and parse exceptions reach onError instead. Because execute blocks,
 * subscribers should run it on a background scheduler.
 */
package com.welveza.xslwebview.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.UserCenterUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;

public class AuthRequestUtil {
    /**
     * Built once when the class loads, so the gateway URL read at that moment is kept for the life
     * of the process.
     */
    public static final String AuthUrl = PropertyUtils.getGatewayUrl() +"/mobile-bff/user-auth/oauth/web/routes";
    public static Observable.OnSubscribe<Object> getAuthData(final Context context){
        return new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(20, TimeUnit.SECONDS);
                // Adds headers to each request sent through this client, reading the security id,
                // token and user agent from the context at send time.
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request.Builder requestBuilder = chain.request().newBuilder();
                        requestBuilder.addHeader("Content-Type","application/json");
                        requestBuilder.addHeader("X-Security-Id" , UserCenterUtil.getSecurityId(context));
                        requestBuilder.addHeader("X-Trace-Id" , UserCenterUtil.getTraceId());
                        requestBuilder.addHeader("X-User-Agent" , UserCenterUtil.getUserAgent(context));
                        requestBuilder.addHeader("X-User-Token" , UserCenterUtil.getUserToken(context));
                        return chain.proceed(requestBuilder.build());
                    }
                });
                Request request = new Request.Builder().url(AuthUrl ).get().build();
                try {
                    Response response = builder.build().newCall(request).execute();
                    if (response.isSuccessful()){
                        NewBaseJsonResult jsonResult = JSONObject.parseObject(response.body().string() , NewBaseJsonResult.class);
                        // Either the success flag or a result status of 200 counts as success.
                        if (jsonResult.isSucceed() || jsonResult.getResultStatus()==200) {
                            subscriber.onNext(jsonResult.getData());
                        } else {
                            subscriber.onNext("");
                        }
                    }else {
                        // Closing the unread body releases the connection; the success branch
                        // closes it by reading it with string().
                        response.body().close();
                        subscriber.onNext("");
                    }
                    subscriber.onCompleted();
                }catch (Exception e){
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        };
    }
}
