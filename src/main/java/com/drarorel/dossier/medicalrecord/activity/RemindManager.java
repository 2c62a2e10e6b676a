/*
 * Schedules and cancels the reminders stored as User_Remind records through AlarmManager, with
 * Alarmreceiver as the broadcast target. startRemind walks the current user's records and hands
 * each one to setRemindInterval. That method parses the stored date text, takes the request code
 * from remindtimes and dispatches on the English interval code to a private set method. stopRemind
 * and deleteByMedicalIds cancel alarms by rebuilding the same PendingIntent through setNever.
 * Repeating intervals pass the stored time through MindManager.nextTime before the future check,
 * and each action string joins the request code, item id and content with commas.
 */
package com.drarorel.dossier.medicalrecord.activity;

import com.drarorel.dossier.util.UserSystemUtil;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.service.Alarmreceiver;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class RemindManager
{
	private static final String TAG = "RemindManager";
	private Context context;

	public RemindManager()
	{
		// The application instance serves as context, so scheduling does not depend on any
		// activity still being alive.
		context = XSLApplicationLike.getInstance();
	}

	/** Sets the alarm of each of the signed-in user's live reminders. */
	public void startRemind()
	{
		for (User_Remind remind : UserRemindsDao.getInstance().findUserAll(UserSystemUtil.getCurrentUserId()))
		{
			// setRemindInterval catches its own failures, so a record with bad date text is logged
			// and the loop goes on to the remaining records.
			setRemindInterval(remind.getRemindinterval(), remind.getReminddatetime(), remind);
		}
	}

	public static ArrayList<User_Remind> getRemindTimes(String groupname)
	{
		return UserRemindsDao.getInstance().findAllByMedicalId(groupname);
	}

	public static void stopRemind(String medicalId)
	{
		ArrayList<User_Remind> list = UserRemindsDao.getInstance().findAllByMedicalId(medicalId);
		for (int i = 0; i < list.size(); i++)
		{
			// Status 0 is written through each record's uid before its alarm is cancelled.
			// parseInt here has no empty check, so an empty or non-numeric remindtimes throws out
			// of the loop after that record's status write, and later records stay as they were.
			UserRemindsDao.getInstance().updateUserRemind("0", list.get(i).getUid());
			setNever(Integer.parseInt(list.get(i).getRemindtimes()), list.get(i).getReminditemid(), list.get(i)
					.getRemindcontent());
		}
	}

	public static void deleteByMedicalIds(ArrayList<String> medicalIds)
	{
		ArrayList<User_Remind> list = UserRemindsDao.getInstance().findAllByMedicalIds(medicalIds);
		// Alarms are cancelled before the rows are deleted, because cancelling needs each record's
		// remindtimes, item id and content to rebuild the matching PendingIntent.
		for (int i = 0; i < list.size(); i++)
		{
			setNever(Integer.parseInt(list.get(i).getRemindtimes()), list.get(i).getReminditemid(), list.get(i)
					.getRemindcontent());
		}
		UserRemindsDao.getInstance().deleteByUids(medicalIds);
	}

	/**
	 * 从不提醒
	 */
	public static void setNever(int remindtimes, String reminditemid, String remindcontent)
	{
		// Static so that callers without an instance can cancel. It matches only an alarm whose
		// request code and whole action string equal those used when the alarm was set.
		Context context = XSLApplicationLike.getInstance();
		Intent strGoAct = new Intent(context, Alarmreceiver.class);
		strGoAct.setAction(remindtimes + "," + reminditemid + "," + remindcontent);
		PushAutoTrackHelper.hookIntentGetBroadcast(context, remindtimes, strGoAct, 0);
		PendingIntent sender = PendingIntent.getBroadcast(context, remindtimes, strGoAct, 0);
		PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, remindtimes, strGoAct, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * 通知处理方法
	 *
	 * @param remindInterval 提醒间隔
	 * @param hasRemindTimes 提醒时间
	 * @param medicalGroup 提醒的病历组
	 */
	public void setRemindInterval(String remindInterval, String hasRemindTimes, User_Remind medicalGroup)
	{
		try
		{
			// A value shorter than 16 characters or with non-digit fields throws, and the catch
			// below logs it and schedules nothing.
			String year = hasRemindTimes.substring(0, 4);
			String month = hasRemindTimes.substring(5, 7);
			String day = hasRemindTimes.substring(8, 10);
			String hour = hasRemindTimes.substring(11, 13);
			String minute = hasRemindTimes.substring(14, 16);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.YEAR, Integer.parseInt(year));
			calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long remindTimeStamp = calendar.getTimeInMillis();//提醒绝对时间
			// Holds the parsed remindtimes, which becomes the request code and the first action
			// field. A null or empty value leaves it at 0, so such records share request code 0
			// and differ only by action text.
			int reminditemid = 0;
			if(medicalGroup.getRemindtimes() != null && !medicalGroup.getRemindtimes().equals(""))
			{
				reminditemid = Integer.parseInt(medicalGroup.getRemindtimes());
			}
			// An interval code that matches none of the branches schedules nothing, but the status
			// check below still runs.
			if (remindInterval.equals("Once"))
			{
				setOnce(remindTimeStamp, reminditemid, medicalGroup.getReminditemid(), medicalGroup.getRemindcontent());
			}
			else if (remindInterval.equals("Day"))
			{
				setDay(remindTimeStamp, reminditemid, medicalGroup.getReminditemid(), medicalGroup.getRemindcontent());
			}
			else if (remindInterval.equals("Week"))
			{
				setWeek(remindTimeStamp, reminditemid, medicalGroup.getReminditemid(), medicalGroup.getRemindcontent());
			}
			else if (remindInterval.equals("Month"))
			{
				setMonth(remindTimeStamp, reminditemid, medicalGroup.getReminditemid(), medicalGroup.getRemindcontent());
			}
			else if (remindInterval.equals("Year"))
			{
				setYear(remindTimeStamp, reminditemid, medicalGroup.getReminditemid(), medicalGroup.getRemindcontent());
			}
			else if (remindInterval.equals("Never"))
			//从不提醒取消时间服务
			{
				setNever(reminditemid, medicalGroup.getReminditemid(), medicalGroup.getRemindcontent());
			}
			//状态为2时取消提醒
			if (medicalGroup.getStatus().equals("2"))
			{
				setNever(reminditemid, medicalGroup.getReminditemid(), medicalGroup.getRemindcontent());
			}
		}
		catch (Exception ignored)
		{
			// Every failure is logged with an empty message and swallowed, so callers such as
			// startRemind get no signal.
			Log.e(TAG, "", ignored);
		}
	}

	/**
	 * 仅一次提醒
	 */
	private void setOnce(long stamp, int reminditemid, String medicalid, String content)
	{
		// Only future times are scheduled. Repeating intervals first move a passed time forward.
		if (stamp >= System.currentTimeMillis())
		{
			Intent strGoAct = new Intent(context, Alarmreceiver.class);
			strGoAct.setAction(reminditemid + "," + medicalid + "," + content);
			PushAutoTrackHelper.hookIntentGetBroadcast(context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent sender = PendingIntent.getBroadcast(context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// From API 23 the exact alarm may fire while the device idles in Doze. From API 19
			// plain set is inexact, so setExact keeps the stated time; on earlier versions set
			// itself is exact.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, stamp, sender);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				am.setExact(AlarmManager.RTC_WAKEUP, stamp, sender);
			}
			else
			{
				am.set(AlarmManager.RTC_WAKEUP, stamp, sender);
			}
		}
	}

	/**
	 * 每天提醒
	 */
	private void setDay(long stamp, int reminditemid, String medicalid, String content)
	{
		// stamp becomes whatever MindManager.nextTime returns for a one-day step, and the check
		// below decides whether anything is scheduled.
		stamp = MindManager.nextTime(stamp, Calendar.DATE, 1);
		if (stamp >= System.currentTimeMillis())
		{
			Intent strGoAct = new Intent(context, Alarmreceiver.class);
			strGoAct.setAction(reminditemid + "," + medicalid + "," + content);
			PushAutoTrackHelper.hookIntentGetBroadcast(context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent sender = PendingIntent.getBroadcast(context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, stamp, sender);
			// AlarmManager keeps one alarm per matching PendingIntent, so this repeating alarm
			// every 86,400,000 ms replaces the one-shot alarm set just above. From API 19 its
			// repeats are inexact.
			am.setRepeating(AlarmManager.RTC_WAKEUP, stamp, AlarmManager.INTERVAL_DAY, sender);

		}
	}

	/**
	 * 每周提醒
	 */
	private void setWeek(long stamp, int reminditemid, String medicalid, String content)
	{
		stamp = MindManager.nextTime(stamp, Calendar.DATE, 7);
		if (stamp >= System.currentTimeMillis())
		{
			Intent strGoAct = new Intent(context, Alarmreceiver.class);
			strGoAct.setAction(reminditemid + "," + medicalid + "," + content);
			PushAutoTrackHelper.hookIntentGetBroadcast(context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent sender = PendingIntent.getBroadcast(context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, stamp, sender);
			// 7 × 86,400,000 = 604,800,000 ms between repeats; as in setDay, this replaces the
			// one-shot alarm above.
			am.setRepeating(AlarmManager.RTC_WAKEUP, stamp, 7 * AlarmManager.INTERVAL_DAY, sender);
		}
	}

	/**
	 * 每月提醒
	 */
	private void setMonth(long stamp, int reminditemid, String medicalid, String content)
	{
		stamp = MindManager.nextTime(stamp, Calendar.MONTH, 1);
		if (stamp >= System.currentTimeMillis())
		{
			Intent strGoAct = new Intent(context, Alarmreceiver.class);
			strGoAct.setAction(reminditemid + "," + medicalid + "," + content);
			PushAutoTrackHelper.hookIntentGetBroadcast(context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent sender = PendingIntent.getBroadcast(context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, stamp, sender);
			// The first trigger comes from a calendar-month step, but later repeats use a fixed 30
			// × 86,400,000 = 2,592,000,000 ms.
			am.setRepeating(AlarmManager.RTC_WAKEUP, stamp, 30 * AlarmManager.INTERVAL_DAY, sender);
		}
	}

	/**
	 * 每年提醒
	 */
	private void setYear(long stamp, int reminditemid, String medicalid, String content)
	{
		stamp = MindManager.nextTime(stamp, Calendar.YEAR, 1);
		if (stamp >= System.currentTimeMillis())
		{
			Intent strGoAct = new Intent(context, Alarmreceiver.class);
			strGoAct.setAction(reminditemid + "," + medicalid + "," + content);
			PushAutoTrackHelper.hookIntentGetBroadcast(context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent sender = PendingIntent.getBroadcast(context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			PushAutoTrackHelper.hookPendingIntentGetBroadcast(sender, context, reminditemid, strGoAct,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, stamp, sender);
			// 365 × 86,400,000 = 31,536,000,000 ms between repeats after the first trigger,
			// replacing the one-shot alarm above.
			am.setRepeating(AlarmManager.RTC_WAKEUP, stamp, 365 * AlarmManager.INTERVAL_DAY, sender);
		}
	}
}
