/*
 * Schedules and cancels reminder alarms through AlarmManager for reminders stored by
 * User_RemindDao. startremind loads the current user's reminders and hands each one's interval
 * word, start time and record to setMindInterval. setMindInterval parses the time and dispatches
 * to a per-interval scheduler, which may first advance the start with nextTime. Every alarm is a
 * broadcast PendingIntent to Alarmreceiver, keyed by request code remindtimes and the action
 * "remindtimes,itemid,content". setNever cancels by rebuilding that same PendingIntent, so all
 * three values must match what was scheduled or the cancel does nothing.
 */
package com.drarorel.dossier.medicalrecord.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarorel.dossier.dao.User_RemindDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.service.Alarmreceiver;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class MindManager {
	private String TAG = "MindManager";

	private Context context;
	private User_RemindDao user_RemindDao;

	public MindManager(Context cxt) {
		this.context = cxt;
		// The DAO is built once per manager and shared by every lookup and update below.
		user_RemindDao = new User_RemindDao(context);
	}

	public ArrayList<User_Remind> getRemindTimes(String uid) {
		return user_RemindDao.findAll(uid);
	}

	public void stopremind(String uid) {
		// Each reminder is marked "0" in storage and its alarm cancelled; an empty list does
		// nothing, while a remindtimes value that is not numeric throws NumberFormatException and
		// stops the loop.
		ArrayList<User_Remind> user_Reminds = user_RemindDao.findAll(uid);
		for (int i = 0; i < user_Reminds.size(); i++) {
			user_RemindDao.updateUser_Remind("0", user_Reminds.get(i).getUid());
			setNever(Integer.parseInt(user_Reminds.get(i).getRemindtimes()),
					user_Reminds.get(i).getReminditemid(), user_Reminds.get(i)
							.getRemindcontent());
		}
	}

	/**
	 * remindstr must follow the fixed layout yyyy-MM-dd HH:mm, since fields are cut by position
	 * (0-4, 5-7, 8-10, 11-13, 14-16). Any parse or substring failure is logged and swallowed, so
	 * one bad reminder does not stop startremind's loop.
	 */
	public void setMindInterval(String RemindInterval, String remindstr,
			User_Remind remind) {
		try {
			String year = remindstr.substring(0, 4);
			String month = remindstr.substring(5, 7);
			String day = remindstr.substring(8, 10);
			String hour = remindstr.substring(11, 13);
			String minute = remindstr.substring(14, 16);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.YEAR, Integer.parseInt(year));
			// Calendar months are zero-based, so a stored "03" becomes 2.
			calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			calendar.set(Calendar.DATE, Integer.parseInt(day));
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
			// Seconds and milliseconds are zeroed so the alarm fires exactly on the minute instead
			// of inheriting the current time's seconds.
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long timeInMillis = calendar.getTimeInMillis();
			// A null or empty remindtimes falls back to 0, which then becomes the PendingIntent
			// request code.
			int remindTimes = 0;
			if (null != remind.getRemindtimes()
					&& !"".equals(remind.getRemindtimes())) {
				remindTimes = Integer.parseInt(remind.getRemindtimes());
			}
			// Interval words are matched case-sensitively; an unknown word schedules nothing and
			// cancels nothing.
			if (RemindInterval.equals("Once")) {
				setOnce(timeInMillis, remindTimes, remind.getReminditemid(),
						remind.getRemindcontent());
			} else if (RemindInterval.equals("Day")) {
				setDay(timeInMillis, remindTimes, remind.getReminditemid(),
						remind.getRemindcontent());
			} else if (RemindInterval.equals("Week")) {
				setWeek(timeInMillis, remindTimes, remind.getReminditemid(),
						remind.getRemindcontent());
			} else if (RemindInterval.equals("Month")) {
				setMonth(timeInMillis, remindTimes, remind.getReminditemid(),
						remind.getRemindcontent());
			} else if (RemindInterval.equals("Year")) {
				setYear(timeInMillis, remindTimes, remind.getReminditemid(),
						remind.getRemindcontent());
			} else if (RemindInterval.equals("Never")) {
				setNever(remindTimes, remind.getReminditemid(),
						remind.getRemindcontent());
			}
			// Status "2" cancels the alarm right after it was scheduled, so such reminders end
			// with no alarm whatever their interval.
			if (remind.getStatus().equals("2")) {
				setNever(remindTimes, remind.getReminditemid(),
						remind.getRemindcontent());
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	public void startremind() {
		ArrayList<User_Remind> user_Reminds = user_RemindDao
				.findUserAll("" + Util.getCurrentUserId(context));
		for (int i = 0; i < user_Reminds.size(); i++) {
			String RemindInterval = user_Reminds.get(i).getRemindinterval();
			// reminddatetime must hold at least 16 characters; this substring runs before
			// setMindInterval's try block.
			String remindstr = user_Reminds.get(i).getReminddatetime()
					.substring(0, 16);
			User_Remind remind = user_Reminds.get(i);
			setMindInterval(RemindInterval, remindstr, remind);
		}
		// The remind-all flag is set only after every reminder has been processed.
		MySharedPreferences.setRemindAll(context, true);
	}

	public void setNever(int remindtimes, String reminditemid,
			String RemindContent) {
		Intent intent = new Intent(context, Alarmreceiver.class);
		intent.setAction(remindtimes + "," + reminditemid + ","
				+ RemindContent);
		// Flag 0 returns the existing matching PendingIntent or makes an equal one, and cancel
		// matches on request code and action, so any change in the stored content leaves the old
		// alarm active.
		PendingIntent sender = PendingIntent.getBroadcast(context, remindtimes,
				intent, 0);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}

	private void setOnce(long timeInMillis, int remindtimes,
			String reminditemid, String RemindContent) {
		// A one-off time already in the past is skipped without any alarm or log entry.
		if (timeInMillis >= System.currentTimeMillis()) {
			Intent intent = new Intent(context, Alarmreceiver.class);
			intent.setAction(remindtimes + "," + reminditemid + ","
					+ RemindContent);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					remindtimes, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
		}
	}

	private void setDay(long timeInMillis, int remindtimes,
			String reminditemid, String RemindContent) {
		// Past start times are rolled forward by whole days so the first firing is today or later.
		timeInMillis = nextTime(timeInMillis, Calendar.DATE, 1);
		if (timeInMillis >= System.currentTimeMillis()) {
			Intent intent = new Intent(context, Alarmreceiver.class);
			intent.setAction(remindtimes + "," + reminditemid + ","
					+ RemindContent);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					remindtimes, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Both calls use the same PendingIntent, so setRepeating replaces the one-shot alarm
			// and the repeating schedule is what remains.
			am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
			am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis,
					1 * 24 * 60 * 60 * 1000, pendingIntent);
		}
	}

	private void setWeek(long timeInMillis, int remindtimes,
			String reminditemid, String RemindContent) {
		timeInMillis = nextTime(timeInMillis, Calendar.DATE, 7);
		if (timeInMillis >= System.currentTimeMillis()) {
			Intent intent = new Intent(context, Alarmreceiver.class);
			intent.setAction(remindtimes + "," + reminditemid + ","
					+ RemindContent);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					remindtimes, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
			am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis,
					7 * 24 * 60 * 60 * 1000, pendingIntent);
		}
	}

	private void setMonth(long timeInMillis, int remindtimes,
			String reminditemid, String RemindContent) {
		timeInMillis = nextTime(timeInMillis, Calendar.MONTH, 1);
		if (timeInMillis >= System.currentTimeMillis()) {
			Intent intent = new Intent(context, Alarmreceiver.class);
			intent.setAction(remindtimes + "," + reminditemid + ","
					+ RemindContent);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					remindtimes, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
			am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis,
					30L * 24 * 60 * 60 * 1000, pendingIntent);
		}
	}

	private void setYear(long timeInMillis, int remindtimes,
			String reminditemid, String RemindContent) {
		timeInMillis = nextTime(timeInMillis, Calendar.YEAR, 1);
		if (timeInMillis >= System.currentTimeMillis()) {
			Intent intent = new Intent(context, Alarmreceiver.class);
			intent.setAction(remindtimes + "," + reminditemid + ","
					+ RemindContent);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					remindtimes, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
			am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis,
					365L * 24 * 60 * 60 * 1000, pendingIntent);
		}
	}

	// Moves a repeating start time forward by whole periods until it is not in the past.
	static long nextTime(long timeInMillis, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		long next = timeInMillis;
		// Each pass adds n*amount to the original time, not to the previous result, so month steps
		// keep the original day. A start on the 31st plus 1 month may clamp to the 28th or 29th,
		// but plus 2 months lands on the 31st again. A time already in the future is returned
		// unchanged.
		for (int n = 1; next < System.currentTimeMillis(); n++) {
			calendar.setTimeInMillis(timeInMillis);
			calendar.add(field, n * amount);
			next = calendar.getTimeInMillis();
		}
		return next;
	}

}
