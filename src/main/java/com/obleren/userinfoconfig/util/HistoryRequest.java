/*
 * Sends view-history, favorite toggle and favorite-status requests to the user info service
 * through RxJava. Each request runs on the io scheduler and delivers its result on the Android
 * main thread. Request bodies are fastjson objects built from the type constants and ids. Results
 * of collect and getCollectStatus reach callers through two static listener fields that every
 * instance shares, so a listener set on one instance also receives results of requests started
 * from another. Because the fields are read only when a callback runs, a listener must be set
 * before the response arrives.
 */
package com.obleren.userinfoconfig.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.obleren.kit.utils.ToastWrapper;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.http.HttpResponseListOperator;
import com.obleren.userinfoconfig.http.UserInfoHttpClient;
import com.obleren.userinfoconfig.model.UserInfoResultBean;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HistoryRequest
{
    private static final  String TAG = "HistoryRequest";
    /**
     * Action values for collect; its toast treats any action other than COLLECT_ACTION as a
     * removal.
     */
    public static final  String COLLECT_ACTION = "collect";
    public static final  String CANCEL_ACTION = "cancel";

    /**
     * Content type strings sent as the "type" field; drug, chineseMedicine and prescription are
     * also the types for which collect shows no toast.
     */
    public static final  String TYPE_ARTICLE = "article";
    public static final  String TYPE_VIDEO = "video";
    public static final  String TYPE_LITERATURE = "literature";
    public static final  String TYPE_DRUG = "drug";
    public static final  String TYPE_PRESCRIPTION = "prescription";
    public static final  String TYPE_CALCULATOR = "calculator";
    public static final  String TYPE_BOOK = "book";
    public static final  String TYPE_DISCUSS = "discuss";
    public static final  String TYPE_SEARCHIMAGE = "searchImage";
    public static final  String TYPE_MEDICALCASE = "medicalCase";
    public static final  String TYPE_TEST = "test";
    public static final  String TYPE_TAG = "tag";
    public static final  String TYPE_CHINESEMEDICINE = "chineseMedicine";
    public static final  String TYPE_EXTERNAL = "external";
    public static final  String TYPE_GUIDE = "guide";

    /**
     * The Subscription is discarded, so the request cannot be cancelled, and its outcome is only
     * logged and never reported to a listener.
     */
    public static void recordViewHistory(Context context, String type, String id)
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("id", id);
        UserInfoHttpClient.getUserInfoService(context).recordViewHistory(jsonObject)
                .lift(new HttpResponseListOperator<JSONObject>()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object o)
            {
                Log.d(TAG, "记录浏览历史成功");
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                Log.d(TAG, "记录浏览历史失败");
            }
        });
    }

    /**
     * Returns the Subscription so the caller can unsubscribe; the list is sent as the "favorites"
     * value alongside type, id and action.
     */
    public Subscription collect(final Context context, final String type, final String id, final String action, List<Integer> requestCount)
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("id", id);
        jsonObject.put("action", action);
        jsonObject.put("favorites",requestCount);
        return UserInfoHttpClient.getUserInfoService(context).collect(jsonObject)
                .lift(new HttpResponseListOperator<JSONObject>()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object o)
            {
                Log.d(TAG, "收藏成功");
                // The listener is notified before any toast, and it is whichever listener was last
                // set on any instance when the response arrives.
                if (collectListener != null)
                {
                    collectListener.collectSuccess();
                }
                // type and action must be non-null because equals is called on them; favorites of
                // type drug, chineseMedicine or prescription get no toast, and every other type
                // gets one.
                if (type.equals(TYPE_DRUG) || type.equals(TYPE_CHINESEMEDICINE) || type.equals(TYPE_PRESCRIPTION))
                {

                }
                else
                {
                    // For example, action "collect" shows add_favorite, while "cancel" or any
                    // other value shows remove_favorite.
                    ToastWrapper.showText(context, action.equals(COLLECT_ACTION) ? R.string.add_favorite : R.string.remove_favorite);
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                // On failure no toast is shown, so the error is seen only by the listener and the
                // log.
                if (collectListener != null)
                {
                    collectListener.collectFail(throwable);
                }
                Log.d(TAG, "收藏失败");
            }
        });
    }

    /**
     * Unlike collect, this method returns no Subscription, so the caller cannot cancel the
     * request; the result goes only to the static status callback.
     */
    public void getCollectStatus(final Context context, final String type, final String id)
    {
        UserInfoHttpClient.getUserInfoService(context)
                .getCollectStatus(type, id)
                .lift(new HttpResponseListOperator<UserInfoResultBean>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserInfoResultBean>()
                {
                    @Override
                    public void call(UserInfoResultBean collectStatusBean)
                    {
                        if (collectStatusCallBack != null)
                        {
                            collectStatusCallBack.collectStatusCallBackSuccess(collectStatusBean.isCollectStatus());
                        }
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        throwable.printStackTrace();
                        if (collectStatusCallBack != null)
                        {
                            collectStatusCallBack.collectStatusCallBackFail(throwable);
                        }
                    }
                });
    }

    /**
     * Static, so a setter call on any instance replaces the callback for all of them; null turns
     * notification off because both result paths check for it first.
     */
    private static CollectStatusCallBack collectStatusCallBack;

    private static CollectListener collectListener;

    public void setCollectListener(CollectListener collectListener)
    {
        HistoryRequest.collectListener = collectListener;
    }

    public interface CollectListener
    {
        void collectSuccess();

        void collectFail(Throwable throwable);
    }

    public void setCollectStatusCallBack(CollectStatusCallBack collectStatusCallBack)
    {
        HistoryRequest.collectStatusCallBack = collectStatusCallBack;
    }

    public interface CollectStatusCallBack
    {
        void collectStatusCallBackSuccess(boolean isCollected);

        void collectStatusCallBackFail(Throwable throwable);

    }
}
