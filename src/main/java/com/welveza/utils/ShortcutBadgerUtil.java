/*
 * Keeps the launcher badge and unread counts current. showCount acts only on Xiaomi devices: it
 * shows a count by posting a fixed-id notification that opens MainTabActivity, and clears it by
 * cancelling that notification. The two unread queries run only when the device is online and a
 * user is logged in. The follow-up query sends its result through PatientListDataOperator. The
 * notification query publishes the folders on NotificationEventBus and a count on the default
 * EventBus. showFollowUpBadgeCount calls showCount unless the follow-up chat screen is in front.
 */
package com.welveza.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.followup.conversationlist.model.PatientListDataOperator;
import com.welveza.followup.conversationlist.model.PatientsDataSource;
import com.pribelio.notification.eventBus.NotificationEventBus;
import com.pribelio.notification.eventBus.NotificationFolderEvent;
import com.pribelio.notification.service.NotificationServiceUtils;

import de.greenrobot.event.EventBus;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 设置角标工具类
 */
public class ShortcutBadgerUtil {

    public static void showCount(int count) {
        NotificationManager manager = (NotificationManager) XSLApplicationLike.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // ShortcutBadger.applyNotification attaches the count to a notification on this
        // manufacturer's launcher, so the badge is shown by posting one and cleared by cancelling
        // it. Other devices get no action here.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if (count == 0) {
                // Cancelling id 1111 removes the notification posted below, and its badge with it.
                // This runs even when push is switched off.
                manager.cancel(1111);
            } else {
                // Only a stored push status of exactly 1 lets a non-zero count be posted.
                // Otherwise it returns without touching an existing notification.
                boolean isPushOpen = (1 == MySharedPreferences.getPushStatus());
                if (!isPushOpen) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(XSLApplicationLike.getInstance(), MainTabActivity.class);
                // Tapping the notification opens MainTabActivity with EXTRA_KEY_SEGMENT_ID set to
                // 1.
                intent.putExtra("EXTRA_KEY_SEGMENT_ID", 1);
                Notification.Builder builder = new Notification.Builder(XSLApplicationLike.getInstance())
                        .setContentTitle(XSLApplicationLike.getInstance().getString(com.obleren.R.string.app_name))
                        .setContentText(XSLApplicationLike.getInstance().getString(R.string.unread_msg_ount, count))
                        .setSmallIcon(R.drawable.blj_logo) //设置通知小 ICON
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                //设置通知点击跳转页面
                Application application = XSLApplicationLike.getInstance();
                // The request code 1111 and FLAG_UPDATE_CURRENT let each call update the extras of
                // the one existing PendingIntent instead of making another. The hook calls on
                // either side receive the same arguments as getActivity.
                PushAutoTrackHelper.hookIntentGetActivity(application, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingIntent = PendingIntent.getActivity(application, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, application, 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = builder.setContentIntent(pendingIntent)
                        .build();

                // Passes count - 1 as the badge number, while the text uses count. For example,
                // showCount(5) gives the notification 4 but its text says 5.
                ShortcutBadger.applyNotification(XSLApplicationLike.getInstance(), notification, count - 1);

                // Uses the same id 1111 as the cancel above, so repeated calls replace one
                // notification instead of stacking new ones.
                manager.notify(1111, notification);
                PushAutoTrackHelper.onNotify(manager, 1111, notification);
            }
        }
    }

    /**
     * 查询随访消息 未读数
     */
    public static void showUnReadFollowUpMsg() {
        //需手机在线
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        //用户需要已登录
        if (!UserSystemUtil.hasUserLogin()) {
            return;
        }
        // DefaultEmptySubscriber discards items and only logs errors, so the fetched list has an
        // effect only through the PatientListDataOperator applied by lift.
        PatientListDataOperator listDataOperator = new PatientListDataOperator(null);
        PatientsDataSource patientsDataSource = new PatientsDataSource();
        patientsDataSource
                .getPatientsByNetWork()
                .lift(listDataOperator)
                .compose(RxUtils.applySchedulers())
                .subscribe(new DefaultEmptySubscriber());
    }

    /**
     * 查询通知消息 未读数
     */
    public static void showUnReadNotificationMsg() {
        //需手机在线
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        //用户需要已登录
        if (!UserSystemUtil.hasUserLogin()) {
            return;
        }
        // The empty error lambda ignores failures, and having it keeps RxJava from throwing
        // OnErrorNotImplementedException. Unlike the follow-up query, no schedulers are applied
        // here.
        NotificationServiceUtils.getNotificationFolders(XSLApplicationLike.getInstance()).subscribe(
                (folders) -> {
                    NotificationEventBus.notifyNewNotification(new NotificationFolderEvent(folders));
                    // Along with the folder event, the count derived from the folders is posted on
                    // the default EventBus as a MainTabEventMessage with the code 26.
                    EventBus.getDefault().post(
                            new EventMessage.MainTabEventMessage(
                                    26,
                                    NotificationServiceUtils.getNotificationCount(folders)));
                },
                (e) -> {
                }
        );
    }

    /**
     * Skips the badge while the current activity's class name equals the follow-up chat activity.
     * A zero count is skipped too, so an existing badge stays until a later call. With no current
     * activity, the count is shown.
     */
    public static void showFollowUpBadgeCount(int count) {
        Activity currentActivity = XslActivityManager.getInstance().getCurrentActivity();
        //如果当前打开了随访聊天页面，不显示随访未读消息数
        if (currentActivity != null
                && currentActivity.getComponentName().getClassName().equals("com.drarorel.dossier.followup.FollowupChatActivity")) {
            return;
        } else {
            showCount(count);
        }
    }
}
