/*
 * Static entry points to the notification API. Each method takes the shared service, unwraps the
 * HttpResult with HttpResponseListOperator and applies applySchedulers. The request therefore runs
 * on an io thread once subscribed, and results arrive on the main thread. getNotificationCount
 * also turns a folder list into one unread number.
 */
package com.pribelio.notification.service;

import android.content.Context;

import com.pribelio.notification.bean.MessageFlag;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.bean.NotificationFolderBean;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotificationServiceUtils {

    /**
     * The result is observed on the main thread; getNotificationFolders already applies the same
     * schedulers.
     */
    public static Observable<Integer> getNotificationCount(Context context) {
        // A custom operator maps each folder list to its unread count through the list overload.
        return getNotificationFolders(context).lift(new Observable.Operator<Integer, List<NotificationFolderBean>>() {
            @Override
            public Subscriber<? super List<NotificationFolderBean>> call(Subscriber<? super Integer> subscriber) {
                return new Subscriber<List<NotificationFolderBean>>() {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(List<NotificationFolderBean> notificationFolderBeans) {
                        subscriber.onNext(getNotificationCount(notificationFolderBeans));
                    }
                };
            }
        }).compose(applySchedulers());
    }

    /**
     * Sums the positive unread totals; returns -1 if that sum is 0 and some folder reports a negative total.
     */
    public static int getNotificationCount(List<NotificationFolderBean> notificationFolderBeans) {
        boolean findNegative = false;
        int count = 0;
        // Example: unread totals 3, 0 and -1 give 3. Totals 0 and -1 give -1. An empty list gives
        // 0. The list must not be null, or the loop throws.
        for(NotificationFolderBean bean : notificationFolderBeans){
            if(bean.getUnreadTotal()>0){
                count += bean.getUnreadTotal();
            }else if(bean.getUnreadTotal()<0){
                findNegative = true;
            }
        }
        if(count == 0 && findNegative){
            count = -1;
        }
        return count;
    }

    public static Observable<List<NotificationFolderBean>> getNotificationFolders(Context context) {
        return NotificationHttpClient.getNotificationService(context).getNotificationFolders()
                .lift(new HttpResponseListOperator<List<NotificationFolderBean>>())
                .compose(applySchedulers());
    }

    /**
     * The two paging wrappers differ only in the action word, prev or next, placed in the request
     * path.
     */
    public static Observable<List<NotificationBean>> getNotificationsPrev(Context context, long messageTagId, long lastMessageId) {
        return getNotifications(context, messageTagId, lastMessageId, NotificationHttpClient.GET_NOTIFICATION_ACTION_PREV);
    }

    public static Observable<List<NotificationBean>> getNotificationsNext(Context context, long messageTagId, long lastMessageId) {
        return getNotifications(context, messageTagId, lastMessageId, NotificationHttpClient.GET_NOTIFICATION_ACTION_NEXT);
    }

    /**
     * 标记已读
     *
     * @param messageTagId 文件夹id
     * @param messageId    消息ID
     */
    public static Observable<Object> readNotification(Context context, long messageTagId, long messageId) {
        // Uses component id 1 when none is given.
        return readNotification(context, messageTagId, messageId,1);
    }

    public static Observable<Object> readNotification(Context context, long messageTagId, long messageId, int messageComponentId ) {
        // The service method takes the component id before the message id, so the arguments are
        // reordered here.
        return NotificationHttpClient.getNotificationService(context).readNotification(messageTagId, messageComponentId, messageId)
                .lift(new HttpResponseListOperator<Object>())
                .compose(applySchedulers());
    }

    /**
     * 标记同级所有消息已读
     *
     * @param messageTagId   文件夹id
     * @param startMessageId 已读的开始位置
     * @param endMessageId   已读的结束位置
     */
    public static Observable<Object> readNotifications(Context context, long messageTagId, long startMessageId, long endMessageId) {
        return NotificationHttpClient.getNotificationService(context).readNotifications(messageTagId, startMessageId, endMessageId)
                .lift(new HttpResponseListOperator<Object>())
                .compose(applySchedulers());
    }

    /**
     * 获取消息标记
     *
     * @param messageId 消息ID
     */
    private static Observable<MessageFlag> getNotificationFlag(Context context, long messageId) {
        return NotificationHttpClient.getNotificationService(context).getNotificationFlag(messageId)
                .lift(new HttpResponseListOperator<MessageFlag>())
                .compose(applySchedulers());
    }

    /**
     * Fetches the high_plus unread list through the same unwrap and scheduler chain.
     */
    public static Observable<List<NotificationBean>> getHighPlusUnRead(Context context) {
        return NotificationHttpClient.getNotificationService(context).getHighPlusUnRead()
                .lift(new HttpResponseListOperator<List<NotificationBean>>())
                .compose(applySchedulers());
    }

    /**
     * action is inserted into the request path as given.
     */
    private static Observable<List<NotificationBean>> getNotifications(Context context, long messageTagId, long lastMessageId, String action) {
        return NotificationHttpClient.getNotificationService(context).getNotifications(messageTagId, lastMessageId, action)
                .lift(new HttpResponseListOperator<List<NotificationBean>>())
                .compose(applySchedulers());
    }

    /**
     * subscribeOn moves the subscription, and so the network call, to the io scheduler. observeOn
     * delivers events on the Android main thread, so subscribers may touch views.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return objectObservable -> objectObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
