/*
 * Obtains, refreshes and stores the session key and cached user info against the user-center
 * server. An anonymous key comes from a "DeviceRegister" request: device info is AES-encrypted
 * with the upper-cased MD5 of a fixed seed, and the Base64 reply is decrypted with that same key.
 * A logged-in refresh instead sends the stored key to "getUserInfo" and caches the returned user
 * info. Callers choose between fire-and-forget callbacks, a blocking call, and an Rx Observable
 * that does its network work on the subscribing thread only when subscribed.
 */
package com.drarorel.usercenter.utils;

import android.content.Context;

import com.drarorel.usercenter.models.BaseResponseJsonObject;
import com.drarorel.usercenter.models.UserInfo;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.security.AESUtil;
import com.drarorel.usercenter.utils.security.Md5Encrypt;

import java.io.IOException;
import java.util.Locale;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import rx.Observable;
import rx.Subscriber;

/**
 * SessionKey操作工具类
 */
public class SessionKeyUtil {

    /*异步更新SessionKey*/
    public static void updateSessionKeyAsynchronously(Context context) {
        // Read once before the switch; only the LoginAndNet branch uses it.
        String sessionKey = UserInfoSharedPreference.getLocalSessionKey(context);
        UserStatusUtil.CurrentEnvironmentState environmentState = UserStatusUtil.getCurrentEnvironment(context);
        // Any other environment state leaves everything as it is, and a logged-in user with a
        // blank stored key is also left alone.
        switch (environmentState) {
            case UnLoginAndNet://未登陆已联网
                getSessionKeyByDeviceInfo(context);
                break;
            case LoginAndNet://已登陆联网
                if (StringUtil.isNotBlank(sessionKey)) {
                    refreshUserInfo(context, sessionKey);
                }
                break;
            default:
                break;
        }
    }

    /*获取SessionKey -- 异步*/
    private static void getSessionKeyByDeviceInfo(final Context context) {
        String deviceInfo = DeviceUtil.getDeviceInfo(context);
        // The same derived key encrypts the request here and decrypts the reply in onResponse; if
        // the two differed, decryption would fail.
        String md5 = Md5Encrypt.md5("<SESSION_KEY_SEED>").toUpperCase(Locale.getDefault());
        String deviceInfoEncoder = AESUtil.encryptToBase64String(deviceInfo, md5);
        Call<BaseResponseJsonObject<String>> getSessionKeyCall = UserCenterHttpClient.getInstance().getSessionKeyByDeviceInfo("DeviceRegister", deviceInfoEncoder);
        getSessionKeyCall.enqueue(new Callback<BaseResponseJsonObject<String>>() {
            @Override
            public void onResponse(Response<BaseResponseJsonObject<String>> result, Retrofit retrofit) {
                BaseResponseJsonObject<String> responseJsonObject = result.body();
                if (responseJsonObject != null && responseJsonObject.getResultObj() != null && responseJsonObject.getResultObj().getResult()) {
                    String sessionKeyEncoder = responseJsonObject.getObj();
                    // toUpperCase() with no argument also uses the default locale, so this is the
                    // same key as the one built above.
                    String md5 = Md5Encrypt.md5("<SESSION_KEY_SEED>").toUpperCase();
                    String sessionKey = AESUtil
                            .decryptBase64String(sessionKeyEncoder, md5);
                    if (sessionKey != null) {
                        // Saving a new anonymous key also clears cached user info, so the app ends
                        // up in the logged-out state; a null decryption result stores nothing.
                        UserInfoSharedPreference.saveSessionKey(context, sessionKey);
                        UserInfoSharedPreference.removeUserInfo(context);
                    }
                }
            }

            // Failures are silent and the previous key stays stored.
            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /*获取SessionKey -- 同步*/
    public static String getSessionKeySynchronously(final Context context) {
        // Blocks on execute(), so it must run off the main thread; Android rejects network I/O
        // there with a runtime exception that this catch does not handle.
        String deviceInfo = DeviceUtil.getDeviceInfo(context);
        String md5 = Md5Encrypt.md5("<SESSION_KEY_SEED>").toUpperCase(Locale.getDefault());
        String deviceInfoEncoder = AESUtil.encryptToBase64String(deviceInfo, md5);
        Call<BaseResponseJsonObject<String>> getSessionKeyCall = UserCenterHttpClient.getInstance().getSessionKeyByDeviceInfo("DeviceRegister", deviceInfoEncoder);
        try {
            // Returns null when execute() throws IOException, when the body or result object is
            // missing, or when the result flag is false; otherwise whatever decryptBase64String
            // gives. Unlike the async path, nothing is saved.
            BaseResponseJsonObject<String> responseJsonObject = getSessionKeyCall.execute().body();
            if (responseJsonObject != null && responseJsonObject.getResultObj() != null && responseJsonObject.getResultObj().getResult()) {
                String sessionKeyEncoder = responseJsonObject.getObj();
                String md5Key = Md5Encrypt.md5("<SESSION_KEY_SEED>").toUpperCase();
                return AESUtil
                        .decryptBase64String(sessionKeyEncoder, md5Key);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 异步调用接口刷新用户信息
     *
     * @param context        context
     * @param localSessionKey localSessionKey
     */
    public static void refreshUserInfo(final Context context,
            String localSessionKey) {
        // Runs only the user-info half of a refresh; the key sent is the one passed in, not reread
        // from storage.
        Call<BaseResponseJsonObject<UserInfo>> getSessionKeyCall =
                UserCenterHttpClient.getInstance()
                        .getUserInfo("getUserInfo", localSessionKey);
        getSessionKeyCall.enqueue(new Callback<BaseResponseJsonObject<UserInfo>>() {
            @Override
            public void onResponse(
                    Response<BaseResponseJsonObject<UserInfo>> result,
                    Retrofit retrofit) {
                BaseResponseJsonObject<UserInfo> responseJsonObject
                        = result.body();
                // Only a successful result with a non-null UserInfo is cached; every failure,
                // including transport errors, keeps the old cached info.
                if (responseJsonObject != null
                        && responseJsonObject.getResultObj() != null
                        && responseJsonObject.getResultObj().getResult()) {
                    UserInfo userInfo = responseJsonObject.getObj();
                    if (userInfo != null) {
                        UserInfoSharedPreference.saveUserInfo(context, userInfo);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * The branch is chosen when this method is called, from the key stored at that moment. Each
     * Observable does its blocking network call only on subscribe and on the subscriber's thread,
     * so it needs a background scheduler, and every new subscription repeats the request.
     */
    public static Observable<String> refreshSessionKey(final Context context) {
        final String sessionKey = UserInfoSharedPreference.getLocalSessionKey(context);
        if (StringUtil.isBlank(sessionKey)) {
            return Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    String deviceInfo = DeviceUtil.getDeviceInfo(context);
                    String md5Key = Md5Encrypt.md5("<SESSION_KEY_SEED>").toUpperCase(Locale.getDefault());
                    String deviceInfoEncoder = AESUtil
                            .encryptToBase64String(deviceInfo, md5Key);
                    Call<BaseResponseJsonObject<String>> getSessionKeyCall = UserCenterHttpClient.getInstance().getSessionKeyByDeviceInfo("DeviceRegister", deviceInfoEncoder);
                    try {
                        Response<BaseResponseJsonObject<String>> result = getSessionKeyCall.execute();
                        BaseResponseJsonObject<String> responseJsonObject = result.body();
                        // Any missing piece of the reply goes to onError as an IOException, so an
                        // incomplete reply never reaches the decryption step.
                        if (responseJsonObject == null || responseJsonObject.getResultObj() == null
                                || !responseJsonObject.getResultObj().getResult() || responseJsonObject.getObj() == null) {
                            subscriber.onError(new IOException("get session key failed"));
                            return;
                        }
                        String sessionKeyFromServer = responseJsonObject.getObj();
                        String xsdSessionKey = AESUtil.decryptBase64String(sessionKeyFromServer, Md5Encrypt.md5("<SESSION_KEY_SEED>").toUpperCase());
                        // Unlike getSessionKeyByDeviceInfo, cached user info is not removed here;
                        // the decrypted key is stored and then emitted as the single item.
                        UserInfoSharedPreference.saveSessionKey(context, xsdSessionKey);
                        subscriber.onNext(xsdSessionKey);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            });
        } else {
            return Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    String md5Key = Md5Encrypt.md5("<SESSION_KEY_SEED>").toUpperCase(Locale.getDefault());
                    // Rereads the stored key at subscribe time instead of using the value checked
                    // when the Observable was built.
                    Call<BaseResponseJsonObject<UserInfo>> getSessionKeyCall = UserCenterHttpClient.getInstance().getUserInfo("getUserInfo", UserInfoSharedPreference.getLocalSessionKey(context));
                    try {
                        Response<BaseResponseJsonObject<UserInfo>> result = getSessionKeyCall.execute();
                        // A null body or null user info throws NullPointerException here, which
                        // the catch below passes to onError.
                        String sessionKeyFromServer = result.body().getObj().getSessionKey();
                        String xsdSessionKey = AESUtil.decryptBase64String(sessionKeyFromServer, md5Key);
                        // The whole user info from the reply is cached, and the decrypted key is
                        // emitted; this branch does not save the decrypted key separately.
                        UserInfoSharedPreference.saveUserInfo(context, result.body().getObj());
                        subscriber.onNext(xsdSessionKey);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            });
        }
    }
}
