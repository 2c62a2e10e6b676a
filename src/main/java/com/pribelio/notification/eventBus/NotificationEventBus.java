/*
 * Process-wide event bus backed by one PublishSubject, held by a static singleton. Publishers call
 * a notifyNewNotification overload. Subscribers call eventsOfType to get only events of one class,
 * and they see only events posted after they subscribe.
 */
package com.pribelio.notification.eventBus;

import com.pribelio.notification.bean.NotificationBean;

import rx.Observable;
import rx.subjects.PublishSubject;

public class NotificationEventBus {
    private static final NotificationEventBus instance = new NotificationEventBus();

    static NotificationEventBus getInstance() {
        return instance;
    }

    /**
     * Raw type, so the one subject carries all four event types.
     */
    private final PublishSubject bus = PublishSubject.create();

    private NotificationEventBus() {
    }

    public static <E> Observable<E> eventsOfType(Class<E> eventClass) {
        return instance.bus.ofType(eventClass).onBackpressureBuffer();
    }

    public static void notifyNewNotification(NotificationRefreshEvent event){
        instance.bus.onNext(event);
    }

    public static void notifyNewNotification(NotificationFolderEvent event){
        instance.bus.onNext(event);
    }

    public static void notifyNewNotification(NotificationBean event){
        instance.bus.onNext(event);
    }

    public static void notifyNewNotification(FollowUpEvent event){
        instance.bus.onNext(event);
    }
}
