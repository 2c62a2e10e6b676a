/*
 * Turns a chosen reminder interval and a text time into an AlarmManager alarm that broadcasts to
 * Alarmreceiver, or cancels that alarm. setMindInterval parses the time into the shared field
 * timeInMillis, then dispatches on the Chinese interval label to one set method. That method reads
 * timeInMillis, remindtimes and reminditemid, so callers fill remindtimes and reminditemid first.
 * A set method called directly uses whatever timeInMillis holds, which is 0 until parsed or
 * assigned. getRemindInterval maps the English codes that setMindInterval returns back to the
 * Chinese labels.
 */
package com.drarorel.dossier.medicalrecord.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarorel.dossier.service.Alarmreceiver;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.Calendar;

public class MindManager_1
{
	/**
	 * Epoch milliseconds of the parsed reminder time, written by setMindInterval and read as the
	 * trigger time by every set method except setNever.
	 */
	public long timeInMillis;//病历组看病时间转换为long型
	/**
	 * Serves both as the PendingIntent request code and as the first field of the broadcast
	 * action, so it must hold the same value when scheduling and when cancelling.
	 */
	public int remindtimes;//病历组第几次就诊
	/**
	 * Second comma-separated field of the action; if left null, string concatenation writes it as
	 * the text null.
	 */
	public String reminditemid;//病历组id

	private Context context;

	public MindManager_1(Context context)
	{
		this.context = context;
	}

	/**
	 * 通知处理方法
	 *
	 * @param value 提醒间隔
	 * @param time 提醒时间
	 * @param remindContent 提醒内容
	 * @return remindInterval 返回提醒间隔（英文）
	 */
	public String setMindInterval(String value, String time, String remindContent)
	{
		String remindInterval = "";//返回提醒英文间隔
		// Fixed character positions: 0–3 year, 5–6 month, 8–9 day, 11–12 hour and 14–15 minute, as
		// in yyyy-MM-dd HH:mm. A string shorter than 16 characters throws
		// StringIndexOutOfBoundsException and a non-digit field throws NumberFormatException;
		// neither is caught here.
		String year = time.substring(0, 4);
		String month = time.substring(5, 7);
		String day = time.substring(8, 10);
		String hour = time.substring(11, 13);
		String minute = time.substring(14, 16);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.YEAR, Integer.parseInt(year));
		// Calendar months count from zero, so a month text of 03 becomes 2.
		calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
		calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		timeInMillis = calendar.getTimeInMillis();
		// A label that matches none of the six branches schedules nothing and returns an empty
		// string, though timeInMillis has already been updated.
		if (value.equals("仅一次"))
		{
			setOnce(remindContent);
			remindInterval = "Once";
		}
		else if (value.equals("每天"))
		{
			setDay(remindContent);
			remindInterval = "Day";
		}
		else if (value.equals("每周"))
		{
			setWeek(remindContent);
			remindInterval = "Week";
		}
		else if (value.equals("每月"))
		{
			setMonth(remindContent);
			remindInterval = "Month";
		}
		else if (value.equals("每年"))
		{
			setYear(remindContent);
			remindInterval = "Year";
		}
		else if (value.equals("从不"))
		{
			setNever(remindContent);
			remindInterval = "Never";
		}
		return remindInterval;
	}

	/**
	 * 提醒间隔处理
	 *
	 * @param interval 间隔
	 * @return 中文提醒间隔，无法识别时原样返回
	 */
	public String getRemindInterval(String interval)
	{
		// Reverse of the labels in setMindInterval; a null argument throws NullPointerException
		// because equals is called on it.
		if (interval.equals("Once"))
		{
			interval = "仅一次";
		}
		else if (interval.equals("Day"))
		{
			interval = "每天";
		}
		else if (interval.equals("Week"))
		{
			interval = "每周";
		}
		else if (interval.equals("Month"))
		{
			interval = "每月";
		}
		else if (interval.equals("Year"))
		{
			interval = "每年";
		}
		else if (interval.equals("Never"))
		{
			interval = "从不";
		}
		return interval;
	}

	/**
	 * 仅一次提醒
	 */
	public void setOnce(String remindContent)
	{
		// A time already passed schedules nothing and reports nothing, while setMindInterval still
		// returns Once.
		if (timeInMillis >= System.currentTimeMillis())
		{
			Intent strGoAct = new Intent(context, Alarmreceiver.class);
			// The request code together with the full action text, content included, identifies
			// the PendingIntent, so a cancel must rebuild the same three values to match it.
			strGoAct.setAction(remindtimes + "," + reminditemid + "," + remindContent);
			PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtimes, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// A matching PendingIntent is reused, and AlarmManager replaces any alarm already set
			// for it, so rescheduling the same reminder leaves only one alarm.
			PendingIntent sender = PendingIntent.getBroadcast(context, remindtimes, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtimes, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
		}
	}

	/**
	 * 每天提醒
	 */
	public void setDay(String remindContent)
	{
		Intent strGoAct = new Intent(context, Alarmreceiver.class);
		strGoAct.setAction(remindtimes + "," + reminditemid + "," + remindContent);
		PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent sender = PendingIntent.getBroadcast(context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Repeats every 86,400,000 ms from timeInMillis; unlike setOnce, a start time already
		// passed is passed on unchanged.
		am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_DAY, sender);
	}

	/**
	 * 每周提醒
	 */
	public void setWeek(String remindContent)
	{
		Intent strGoAct = new Intent(context, Alarmreceiver.class);
		strGoAct.setAction(remindtimes + "," + reminditemid + "," + remindContent);
		PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent sender = PendingIntent.getBroadcast(context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 7 × 86,400,000 = 604,800,000 ms between repeats.
		am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, 7 * AlarmManager.INTERVAL_DAY, sender);
	}

	/**
	 * 每月提醒
	 */
	public void setMonth(String remindContent)
	{
		Intent strGoAct = new Intent(context, Alarmreceiver.class);
		strGoAct.setAction(remindtimes + "," + reminditemid + "," + remindContent);
		PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent sender = PendingIntent.getBroadcast(context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The length of the first month is used as a fixed interval for every later repeat.
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(timeInMillis);
		// Adding a month keeps the day of month where it can, so a start on the 10th of a 31-day
		// month gives an interval of 2,678,400,000 ms (31 days), while a start on the 31st before
		// a 30-day month lands on the 30th.
		next.add(Calendar.MONTH, 1);
		am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, next.getTimeInMillis() - timeInMillis, sender);
	}

	/**
	 * 每年提醒
	 */
	public void setYear(String remindContent)
	{
		Intent strGoAct = new Intent(context, Alarmreceiver.class);
		strGoAct.setAction(remindtimes + "," + reminditemid + "," + remindContent);
		PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent sender = PendingIntent.getBroadcast(context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtimes, strGoAct,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 365 × 86,400,000 = 31,536,000,000 ms between repeats.
		am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, 365 * AlarmManager.INTERVAL_DAY, sender);
	}

	/**
	 * 从不提醒
	 */
	public void setNever(String remindContent)
	{
		Intent strGoAct = new Intent(context, Alarmreceiver.class);
		strGoAct.setAction(remindtimes + "," + reminditemid + "," + remindContent);
		// With flags 0, getBroadcast returns the matching PendingIntent if one exists or else a
		// new one; cancel then removes any alarm set with an equal one and does nothing when none
		// was set.
		PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtimes, strGoAct, 0);
		PendingIntent sender = PendingIntent.getBroadcast(context, remindtimes, strGoAct, 0);
		PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtimes, strGoAct, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
