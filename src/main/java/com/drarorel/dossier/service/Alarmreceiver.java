/*
 * Turns an alarm broadcast into a notification about a medical record. onReceive reads the
 * broadcast's action as a comma-separated string holding a notification id, a record uid and the
 * text to show. It then looks the record up and posts a notification titled with the patient's
 * name. Tapping the notification opens the record detail screen through the pending intent that
 * getNotificationIntent builds. The same numeric id serves as the notification id and as the
 * pending intent's request code, which keeps each reminder paired with its own tap action.
 */
package com.drarorel.dossier.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.NotificationFactory;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

public class Alarmreceiver extends BroadcastReceiver
{
    /**
     * Display name of the high-importance channel that onReceive creates on Android O and later;
     * ALARM_ID is that channel's id.
     */
    public static final String ALARM_NAME = "病历夹经典版";
    public static final String ALARM_ID = "drarorel.alarm";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Reports every received broadcast to the push tracking helper before any filtering, so
        // ignored broadcasts are reported as well.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);

        // A broadcast whose action is exactly "getservese" is ignored; any other action is read as
        // a reminder payload.
        if (!intent.getAction().equals("getservese")) {

            // action format: "<notification id>,<record uid>,<content>"
            String[] notificaitons = intent.getAction().split(",", 3);
            MedicalRecord medicalRecord =
                    MedicalRecordDao.getInstance().findMedicalRecord(notificaitons[1]);
            // A record that cannot be found or that is a sample record produces no notification.
            if (medicalRecord == null || medicalRecord.isSampleRecord()) {
                return;
            }

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // Creating a channel that already exists does no harm, so this runs on every
                // alarm.
                notificationManager.createNotificationChannel(new NotificationChannel(
                        ALARM_ID, ALARM_NAME, NotificationManager.IMPORTANCE_HIGH));
                notification = NotificationFactory.create(context, ALARM_ID, R.drawable.blj_logo,
                        medicalRecord
                                .getPatientName(), notificaitons[2], getNotificationIntent(context,
                                notificaitons));

            } else {

                notification = NotificationFactory.create(context, R.drawable.blj_logo,
                        medicalRecord
                                .getPatientName(), notificaitons[2], getNotificationIntent(context,
                                notificaitons));
            }
            // A later alarm with the same id replaces this notification instead of adding a second
            // one.
            int id = Integer.parseInt(notificaitons[0]);
            notificationManager.notify(id, notification);

            PushAutoTrackHelper.onNotify(notificationManager, id, notification);

        }
    }

    /**
     * Builds the tap action, which opens the detail activity with the record uid in the "uid"
     * extra and the notification id in the "action" extra. FLAG_UPDATE_CURRENT together with the
     * notification id as request code means that a newer alarm for the same id refreshes the
     * extras of the existing pending intent instead of keeping the old ones.
     */
    private PendingIntent getNotificationIntent(Context context, String[] notificaitons)
    {
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(context, MedicalRecordDetailActivity.class);
        notificationIntent.putExtra("uid", notificaitons[1]);
        notificationIntent.putExtra("action", notificaitons[0]);
        int id = Integer.parseInt(notificaitons[0]);
        // The tracking helper is called before and after getActivity with the same arguments, so
        // it sees both the request and the resulting pending intent.
        PushAutoTrackHelper
                .hookIntentGetActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, id, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, id,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
}
