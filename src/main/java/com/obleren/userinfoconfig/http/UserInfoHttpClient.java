/*
 * Lazily creates one shared UserInfoApi for the configured base URL. Double-checked locking on a
 * volatile field ensures that concurrent first callers build it only once.
 */
package com.obleren.userinfoconfig.http;

import android.content.Context;

public class UserInfoHttpClient {

    private static volatile UserInfoApi userInfoService;

    public static UserInfoApi getUserInfoService(Context context) {
        if (userInfoService == null) {
            synchronized (UserInfoHttpClient.class) {
                if (userInfoService == null) {
                    userInfoService = ServiceGenerator.createRxService(context, UserInfoApi.class, APIUrls.BASE_URL);
                }
            }
        }

        return userInfoService;
    }

}
