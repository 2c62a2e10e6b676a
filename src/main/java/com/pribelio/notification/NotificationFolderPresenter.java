/*
 * Loads notification folders for a Viewer and keeps them current: start asks for the push prompt
 * when notifications are off, subscribes to the event bus, and then does a first load. All
 * subscriptions go into one CompositeSubscription, so stop cancels them together. RxJava 1 also
 * unsubscribes anything added later to a cancelled composite, so a stopped presenter cannot be
 * reused.
 */
package com.pribelio.notification;

import android.content.Context;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.pribelio.notification.bean.NotificationFolderBean;
import com.pribelio.notification.eventBus.NotificationEventBus;
import com.pribelio.notification.eventBus.NotificationFolderEvent;
import com.pribelio.notification.eventBus.NotificationRefreshEvent;
import com.pribelio.notification.service.NotificationServiceUtils;
import com.pribelio.notification.utils.PushUtils;

import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * 消息中心presenter
 */
public class NotificationFolderPresenter {
    private Context context;
    private Viewer view;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * 消息中心presenter
     *
     * @param context context
     * @param view    view
     */
    public NotificationFolderPresenter(Context context, Viewer view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 初始化开始数据
     */
    public void start() {
        // The prompt is decided only at start; turning push on later does not hide it from here.
        if (!PushUtils.isNotificationEnabled(context)) {
            view.openPush();
        }
        registerEventBus();
        refresh();
    }

    /**
     * 销毁
     */
    public void stop() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Without a connection no request is made, and the view shows the no-network panel.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            view.setNoNetwork();
        } else {
            compositeSubscription.add(NotificationServiceUtils
                    .getNotificationFolders(context)
                    .subscribe(notificationFolders ->
                            view.refresh(notificationFolders), throwable -> {
                        // On failure the view first gets null, which takes its empty-list path,
                        // and then the error; the error panel appears only when the list holds
                        // nothing.
                        view.refresh(null);
                        view.setNetworkError();
                    })
            );
        }
    }

    /**
     * 注册事件总线
     */
    public void registerEventBus() {
        // Folder events hand a ready list straight to the view, while refresh events start a new
        // network load. An error is only printed, and it ends that stream, so later events of that
        // type are no longer received.
        compositeSubscription.add(NotificationEventBus
                .eventsOfType(NotificationFolderEvent.class)
                .compose(NotificationServiceUtils.applySchedulers())
                .subscribe(notificationFolderEvent -> {
                    view.refresh(notificationFolderEvent.
                            getNotificationFolderBeans());
                }, Throwable::printStackTrace));

        compositeSubscription.add(NotificationEventBus
                .eventsOfType(NotificationRefreshEvent.class)
                .compose(NotificationServiceUtils.applySchedulers())
                .subscribe(notificationRefreshEvent ->
                        refresh(), Throwable::printStackTrace));
    }

    interface Viewer {
        /**
         * 尚未开启推送
         */
        void openPush();

        /**
         * 消息列表为空
         */
        void setNoNotification();

        /**
         * 无网络
         */
        void setNoNetwork();

        /**
         * 网络错误
         */
        void setNetworkError();

        /**
         * 刷新
         *
         * @param folders List<NotificationFolder>
         */
        void refresh(List<NotificationFolderBean> folders);

        /**
         * 添加消息
         *
         * @param notificationFolder NotificationFolder
         */
        void addNotification(NotificationFolderBean notificationFolder);

    }
}
