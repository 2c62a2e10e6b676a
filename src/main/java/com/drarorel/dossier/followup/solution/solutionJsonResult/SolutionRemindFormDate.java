/*
 * Holds a reminder interval as separate year, month, week and day counts plus a totalDays figure,
 * and converts it to and from short Chinese text. Totals use fixed factors of 365, 31 and 7 days
 * per unit. totalDays changes only through convertFromString, initTotalDays or its setter, so
 * setting a unit alone leaves it out of step.
 */
package com.drarorel.dossier.followup.solution.solutionJsonResult;

import com.drarorel.dossier.util.StringUtils;

import java.io.Serializable;

/**
 * 自定义时间间隔
 * totalDays是程序计算 两个日期 间隔的天数
 */
public class SolutionRemindFormDate implements Serializable  {

	/**
	 * 将 1年、2月、3周、2日 这样的文本字符串 转换成 SolutionRemindFormDate 对象，只取第一个匹配的时间单位，
	 * 其中 totalDays 是根据该时间单位换算的总天数
	 */
	public static SolutionRemindFormDate convertFromString(String dateDescription){
		// Only the first unit found in year, month, week, day order is read, and its number is
		// everything before it: "3周" gives week 3 and totalDays 21, and "1年2月" gives year 1 and
		// 365 with the months ignored. A unit at index 0, or no unit, leaves every field 0; a
		// non-numeric prefix throws NumberFormatException.
		SolutionRemindFormDate solutionRemindFormDate = new SolutionRemindFormDate();
		int yearIndex = dateDescription.indexOf("年");
		int monthIndex = dateDescription.indexOf("月");
		int weekIndex = dateDescription.indexOf("周");
		int dayIndex = dateDescription.indexOf("日");
		// 天 is accepted as the day unit only when 日 is absent.
		if( dayIndex < 0 ){
			dayIndex = dateDescription.indexOf("天");
		}
		if( yearIndex > 0 ){
			String yearString = dateDescription.substring(0,yearIndex);
			int year = Integer.valueOf(yearString);
			solutionRemindFormDate.setYear(year);
			solutionRemindFormDate.setTotalDays(year*365);
		}else if( monthIndex > 0){
			String monthString = dateDescription.substring(0,monthIndex);
			int month = Integer.valueOf(monthString);
			solutionRemindFormDate.setMonth(month);
			solutionRemindFormDate.setTotalDays(month*31);
		}else if( weekIndex > 0 ){
			String weekString = dateDescription.substring(0,weekIndex);
			int week = Integer.valueOf(weekString);
			solutionRemindFormDate.setWeek(week);
			solutionRemindFormDate.setTotalDays(week*7);
		}else if( dayIndex > 0 ){
			String dayString = dateDescription.substring(0,dayIndex);
			int day = Integer.valueOf(dayString);
			solutionRemindFormDate.setDay(day);
			solutionRemindFormDate.setTotalDays(day);
		}
		return solutionRemindFormDate;
	}
	
	private int year;//年
	private int month;//月
	private int week;//周
	private int day;//天
	private int totalDays;
	
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	
	public int getTotalDays() {
		return totalDays;
	}

	public void setTotalDays(int totalDays) {
		this.totalDays = totalDays;
	}

	@Override//给随访表单数据的 item 展示 当前选择的时间
	public String toString() 
	{
		// Lists the non-zero units in fixed order, so year 1 and week 2 give 1年2周, and an all-zero
		// interval shows 0天. Since days are written with 天, a single-unit result parses back
		// through convertFromString.
		StringBuilder builder =new StringBuilder();
		if( year > 0){
			builder.append(year);
			builder.append("年");
		}
		if( month > 0){
			builder.append(month);
			builder.append("月");
		}
		if( week > 0){
			builder.append(week);
			builder.append("周");
		}
		if( day > 0){
			builder.append(day);
			builder.append("天");
		}
		if( StringUtils.isBlank(builder.toString()))
		{
			builder.append("0");
			builder.append("天");
		}
		return builder.toString();
	}
	/**
	 * @return 是否为立即执行
	 */
	public boolean ismmediately()
	{
		// Only the four unit fields are checked; totalDays is ignored.
		boolean result=false;
		if(this.year == 0 &&
		this.month == 0 &&
		this.week == 0 &&
		this.day == 0)
		{
			result = true;
		}
		
		return result;
	}
	/**初始化总天数
	 * 相当于把 year; month; week; day;整合成一个 总的单位 ；
	 * 便于系统计算
	 * **/
	public void initTotalDays()
	{
		// Sums the positive units, skipping zero or negative ones, and overwrites any earlier
		// total: 1 month, 2 weeks and 3 days give 31 + 14 + 3 = 48.
		int total =0;
		
		if( this.year > 0 )
		{
			total +=this.year*365;
		}
		if( this.month > 0 )
		{
			total +=this.month*31;
		}
		if( this.week > 0 )
		{
			total +=this.week*7;
		}
		if( this.day > 0 )
		{
			total +=this.day;
		}
		setTotalDays(total);
	}
}
