/*
 * Prompts the user about notifications in two ways. showPushDialog shows a guide dialog only while
 * notifications are disabled and at most once per morning or afternoon, using the time
 * openXSLDialog stores in NotificationSharedPreference; its button sends the user to system
 * settings through openNotification. openNotificationDialog fetches unread high-priority
 * notifications and pops up the first one whose per-user notice-board flag is unset, then sets
 * that flag so it is not shown again. Both dialogs report closes, clicks and exposures through
 * NotificationTrack, and getDate formats timestamps relative to today.
 */
package com.pribelio.notification.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.scheme.XSLScheme;
import com.pribelio.notification.R;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.service.NotificationServiceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类
 */

public class PushUtils {

    public static boolean showPushDialog(Context context) {
        boolean notificationEnabled = isNotificationEnabled(context);
        if (notificationEnabled) {
            return false;
        }
        // The last guide time defaults to 0, so on first use it falls on a different day and the
        // dialog shows.
        Date date = new Date(NotificationSharedPreference.getLastPushGuideTime(context));
        Date date1 = new Date();
        // Suppresses repeats within the same half-day: shown at 09:30 and checked at 11:00 is the
        // same morning and returns false, but checked at 13:00 crosses noon and the dialog opens
        // again.
        if (date.getYear() == date1.getYear() && date.getMonth() == date1.getMonth()
                && date.getDate() == date1.getDate() && ((date.getHours() < 12 && date1.getHours() < 12) ||
                (date.getHours() >= 12 && date1.getHours() >= 12))) {
            return false;
        }
        openPushDialog(context);
        return true;
    }

    public static boolean isNotificationEnabled(Context context) {
        boolean isOpened = false;
        // Any exception from the compat check is swallowed and reported as disabled, which makes
        // showPushDialog lean toward prompting.
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    /**
     * 打开通知
     *
     * @param context
     */
    public static void openNotification(Context context) {
        try {
            Intent intent = new Intent();
            // Tries the per-app notification settings screen first, passing the package under both
            // the platform extra key and the app_package/app_uid keys so either form of that
            // screen can identify the app.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If starting the first screen throws, falls back to the general app details screen
            // for this package.
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    public static void openPushDialog(Context context) {
        String message = context.getResources().getString(R.string.notification_open_push_dialog_text);
        openXSLDialog(context, message, R.drawable.notification_float_message_open);
    }

    public static void openXSLDialog(Context context, String message, int drawableId) {
        final Dialog dialog = new Dialog(context, R.style.share_dialog);
        LayoutInflater flater = LayoutInflater.from(context);
        View dialogView = flater.inflate(R.layout.notification_alert_layout, null);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.loginalert_layout_content);
        tv_content.setText(message);
        ImageView imgView = (ImageView) dialogView.findViewById(R.id.head_image);
        imgView.setImageResource(drawableId);
        ImageView close = dialogView.findViewById(R.id.loginalert_layout_close);
        // Close uses cancel so the cancel listener below records the close event; the back key
        // also cancels and is tracked the same way.
        close.setOnClickListener(v -> {
            if (dialog != null) {
                dialog.cancel();
            }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        dialog.setOnCancelListener(dialog1 -> {
            NotificationTrack.click("首页弹窗", "关闭");
        });
        Button login = (Button) dialogView.findViewById(R.id.loginalert_layout_registe);
        // The enable button uses dismiss, which does not fire the cancel listener, so only the
        // go-enable click is tracked for it.
        login.setOnClickListener(v -> {
            openNotification(context);
            if (dialog != null) {
                dialog.dismiss();
            }
            NotificationTrack.click("首页弹窗", "去开启");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is the screen width minus 150 pixels, e.g. 1080 gives 930, with the background
        // dimmed to half.
        lp.width = metrics.widthPixels - 150;
        lp.dimAmount = 0.5f;
        dialogWindow.setAttributes(lp);
        dialog.show();
        // Recorded after showing so the half-day check in showPushDialog counts this display.
        NotificationSharedPreference.setLastPushGuideTime(context, System.currentTimeMillis());

    }


    public void openNotificationDialog(Context context) {

        // Errors from the fetch are ignored, leaving no popup.
        NotificationServiceUtils.getHighPlusUnRead(context).subscribe(items -> {
            // Shows at most one popup per emitted list: the first item whose flag is unset, after
            // which the flag is set and the loop stops.
            for (NotificationBean bean : items) {
                boolean isOpenDialog = NotificationSharedPreference.getNoticeBoard(context, bean.getId());
                if (!isOpenDialog) {
                    openNotificationDialog(context, bean);
                    NotificationSharedPreference.setNoticeBoard(context, bean.getId(), true);
                    break;
                }
            }
        }, throwable -> {
        });

    }

    public static void openNotificationDialog(Context context, NotificationBean item) {
        final Dialog dialog = new Dialog(context, R.style.share_dialog);
        LayoutInflater flater = LayoutInflater.from(context);
        View dialogView = flater.inflate(R.layout.notification_board_layout, null);
        ImageView imgView = (ImageView) dialogView.findViewById(R.id.image);
        // The image goes through the redirect loader with 16-pixel rounded corners.
        XSLGlideUrls.loadImage(imgView.getContext(), item.getContent().getPopupImage(),
                RequestOptions.bitmapTransform(new RoundedCorners(16)))
                .into(imgView);
        ImageView close = dialogView.findViewById(R.id.close);
        close.setOnClickListener(v -> {
            if (dialog != null) {
                dialog.cancel();
            }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        imgView.setOnClickListener(v -> {
            // Marks the item read on the server and ignores both result and error.
            NotificationServiceUtils.readNotification(v.getContext(), item.getMessageTagId(), item.getId()).subscribe(s -> {
            }, throwable -> {

            });
            // Any exception from navigation or tracking is swallowed so the dialog still dismisses
            // below; without content nothing is navigated or tracked.
            try {
                if (item.getContent() != null) {
                    if (!TextUtils.isEmpty(item.getContent().getActionUri())) {
                        XSLScheme.go(v.getContext(), item.getContent().getActionUri());
                    }
                    item.setReadFlag(1);
                    NotificationTrack.floatingAd(item.getId(), item.getContent().getTitle(), NotificationTrack.ACTION_FLOAT_CLICK);
                }
            } catch (Exception e) {

            }
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        dialog.setContentView(dialogView);
        dialog.show();

        // Sets the seen flag for the current user even when called directly, so the item will not
        // pop up again through openNotificationDialog(context).
        NotificationSharedPreference.setNoticeBoard(context, item.getId(), true);

        // Exposure tracking is wrapped so a null content cannot break the popup.
        try {
            NotificationTrack.floatingAd(item.getId(), item.getContent().getTitle(), NotificationTrack.ACTION_FLOAT_EXPOSE);
        } catch (Exception e) {

        }


    }

    /**
     * Chooses the pattern by closeness to now: a time earlier today prints as 14:05, another day
     * of this year as month and day, and any other year with the year included.
     */
    public static String getDate(long time) {
        Date date = new Date(time);
        Calendar sourceCal = Calendar.getInstance();
        sourceCal.setTime(date);

        Date now = new Date();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);

        SimpleDateFormat sdf;
        if (sourceCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) {
            if (sourceCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH)
                    && sourceCal.get(Calendar.DAY_OF_MONTH) == nowCal.get(Calendar.DAY_OF_MONTH)) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                sdf = new SimpleDateFormat("M月d日");
            }
        } else {
            sdf = new SimpleDateFormat("yyyy年M月d日");
        }
        return sdf.format(date);
    }
}
