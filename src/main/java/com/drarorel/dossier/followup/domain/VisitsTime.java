/*
 * Describes one weekday of a doctor's clinic schedule: a day number, morning, afternoon and
 * evening flags, and a site string for each session. getDayVisitsTime turns the flags into a
 * display line, using getWeekName to look up the day's label in the app's string resources.
 */
package com.drarorel.dossier.followup.domain;

import android.content.Context;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.StringUtils;

import java.io.Serializable;

/**
 * 医生出诊时间的实体类
 */
public class VisitsTime implements Serializable {
	
	/**
	 * 有访问时间
	 */
	public static final int VISITS = 1;
	
	/**
	 * 无访问时间
	 */
	public static final int NO_VISITS = 0;
	
	/**
	 * 未开启
	 */
	public static final String NO_GROUPS_SEND = "0";

	/**
	 * 开启
	 */
	public static final String GROUPS_SEND = "1";
	
	/**
	 * Day number 1 to 7 maps to Monday through Sunday in getWeekName. The three session flags
	 * count as open only when equal to VISITS, so any other value is treated as closed.
	 */
	private int week;
	private int am;
	private int pm;
	private int night;

	
	public String getAm_site() {
		return am_site;
	}

	public void setAm_site(String am_site) {
		this.am_site = am_site;
	}

	public String getPm_site() {
		return pm_site;
	}

	public void setPm_site(String pm_site) {
		this.pm_site = pm_site;
	}

	public String getNight_site() {
		return night_site;
	}

	public void setNight_site(String night_site) {
		this.night_site = night_site;
	}

	private String am_site; 
	private String pm_site; 
	private String night_site; 

	/**
	 * 内容
	 */
	public static final int TYPE_CONTENT = 0;

	/**
	 * 类型
	 */
	public static final int TYPE_CATEGORY = 1;
	
	public int type;
	
	public static final String KEY_VISITS_TIME_LIST = "visitsTimeList";
	
	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getAm() {
		return am;
	}

	public void setAm(int am) {
		this.am = am;
	}

	public int getPm() {
		return pm;
	}

	public void setPm(int pm) {
		this.pm = pm;
	}

	public int getNight() {
		return night;
	}

	public void setNight(int night) {
		this.night = night;
	}

	/**
	 * get the date time
	 * @return StringBuilder
	 */
	public StringBuilder getDayVisitsTime(){
		// Each open session adds its label and a comma, so the text ends with a comma. For
		// example, week 3 with am and night set to VISITS gives the Wednesday label followed by
		// 上午,晚上,.
		StringBuilder dateTime = new StringBuilder();
		String week = this.getWeekName();
		if(VisitsTime.VISITS == this.getAm()){
			dateTime.append("上午");
			dateTime.append(",");
			
		}
		if(VisitsTime.VISITS == this.getPm()){
			dateTime.append("下午");
			dateTime.append(",");
			
		}
		if(VisitsTime.VISITS == this.getNight()){
			dateTime.append("晚上");
			dateTime.append(",");
		}
		String visitsTime = dateTime.toString();
		// The session text is saved first and the builder emptied so the day label can go in front
		// of it. When no session is open, the empty builder is returned and no day label is
		// written on its own.
		dateTime.delete(0, dateTime.length());
		if(StringUtils.isNotBlank(visitsTime)){
			dateTime.append(week);
			dateTime.append(visitsTime);
		}
		return dateTime;
	}

	private String getWeekName() {
		// Labels are resolved through the Context returned by XSLApplicationLike.getInstance(). A
		// week value outside 1 to 7 falls through to StringUtils.EMPTY_STRING.
		Context context = XSLApplicationLike.getInstance();
		switch (this.getWeek()) {
		case 1:
			return context.getResources().getString(R.string.monday);
		case 2:
			return context.getResources().getString(R.string.tuesday);
		case 3:
			return context.getResources().getString(R.string.wednesday);
		case 4:
			return context.getResources().getString(R.string.thursday);
		case 5:
			return context.getResources().getString(R.string.friday);
		case 6:
			return context.getResources().getString(R.string.saturday);
		case 7:
			return context.getResources().getString(R.string.sunday);
		}
		return StringUtils.EMPTY_STRING;
	}
}
