/*
 * Builds notifications that use the content text as ticker, carry the current time, and play the
 * default sound and vibration. Both methods set the same options, including auto-cancel and
 * ongoing. One method takes a channel id for the channel-aware builder; the other uses the builder
 * without one.
 */
package com.drarorel.dossier.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Create notification
 *
 */
public class NotificationFactory {

    public static Notification create(Context context, int icon, CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent) {
        // getNotification() is the older name for build() and returns the same built notification.
        return new Notification.Builder(context)
                .setAutoCancel(true)
                .setTicker(contentText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE)
                .setOngoing(true).getNotification();
    }

	/**
	 * The Notification.Builder(Context, String) constructor exists from API level 26, so this
	 * variant needs that platform level.
	 */
	public static Notification create(Context context, String channelId, int icon, CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent) {
		return new Notification.Builder(context, channelId)
				.setAutoCancel(true)
				.setTicker(contentText)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(contentIntent)
				.setSmallIcon(icon)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE)
				.setOngoing(true).build();
	}

}
