/*
 * Loads notifications of one category for a Viewer and pushes live ones to it. start subscribes to
 * the event bus, then runs a first refresh. refresh fetches from 0 and loadMore fetches from a
 * given item id; each result or failure goes back through a Viewer method. These subscriptions
 * share one CompositeSubscription, which stop cancels before sending a read report for the seen id
 * range.
 */
package com.pribelio.notification;

import android.content.Context;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.obleren.xDesign.XToast;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.eventBus.NotificationEventBus;
import com.pribelio.notification.service.NotificationServiceUtils;

import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class NotificationPresenter {
    private Context context;
    private Viewer view;
    private long notificationTag;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * Callbacks the presenter drives; NotificationFragment implements them against its views.
     */
    interface Viewer {
        void refresh(List<NotificationBean> data);
        void loadMore(List<NotificationBean> data);
        void loadMoreError();
        void addNotification(NotificationBean notificationBean);
        void setNoNetWork();
        void setNoNotification();
        void setNetworkError();
    }

    public NotificationPresenter(Context context, Viewer view, long notificationTag) {
        this.context = context;
        this.view = view;
        this.notificationTag = notificationTag;
    }

    public void start() {
        registerEventBus();
        refresh();
    }

    /**
     * In RxJava, a CompositeSubscription that has been unsubscribed unsubscribes anything added
     * later, so a stopped presenter cannot be restarted.
     */
    public void stop(long lastVisibleId, long firstVisibleId) {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        if (lastVisibleId > 0 && firstVisibleId > 0) {
            // The read report is subscribed on its own and not added to the composite, so it still
            // runs after stop; its errors are only printed. A zero or negative id on either side
            // skips it.
            NotificationServiceUtils.readNotifications(context, notificationTag, lastVisibleId, firstVisibleId).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    public void refresh() {
        // Without a network no request is made and the viewer shows its no-network state.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            view.setNoNetWork();
            return;
        }
        compositeSubscription.add(NotificationServiceUtils.getNotificationsNext(context, notificationTag, 0).subscribe(new Action1<List<NotificationBean>>() {
            @Override
            public void call(List<NotificationBean> responseBeen) {
                view.refresh(responseBeen);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.setNetworkError();
                throwable.printStackTrace();
            }
        }));
    }

    public void loadMore(long lastItemId) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // Ends the load-more state first, then shows a fixed toast.
            view.loadMoreError();
            XToast.makeText(context, "无网络").show();
            return;
        }
        compositeSubscription.add(NotificationServiceUtils.getNotificationsPrev(context, notificationTag, lastItemId).subscribe(new Action1<List<NotificationBean>>() {
            @Override
            public void call(List<NotificationBean> responseBeen) {
                view.loadMore(responseBeen);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failure ends loading the same way as a missing network, and the toast shows
                // the error's message.
                view.loadMoreError();
                XToast.makeText(context, throwable.getMessage()).show();
            }
        }));
    }

    public void registerEventBus() {
        compositeSubscription.add(NotificationEventBus.eventsOfType(NotificationBean.class).compose(NotificationServiceUtils.<NotificationBean>applySchedulers()).subscribe(new Action1<NotificationBean>() {
            @Override
            public void call(NotificationBean notificationBean) {
                // The bus carries notifications of every category; only those whose messageTagId
                // equals this presenter's tag reach the view.
                if (notificationBean.getMessageTagId() == notificationTag) {
                    view.addNotification(notificationBean);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }
}
