/*
 * Builds one row of a timeline that shows when each step of a follow-up plan will be sent, working
 * from a start date and the item's JSON offset. setData is the entry point. It gets the send date
 * from the static getItemDate, which the static getDateTime helpers format. It then writes the
 * message text, truncated by setContentLength, and sets the row's outer padding. Finally it calls
 * setLeftStatus, which picks the line and dot drawables and calls setContentBlue to style the
 * bubble. initView must run first because every later step uses the views and dp paddings it
 * caches.
 */
package com.drarorel.dossier.followup.solution;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormContent;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormItem;
import com.drarorel.dossier.followup.solution.solutionJsonResult.SolutionRemindFormDate;
import com.drarorel.dossier.util.DateUtil;
import com.obleren.base.utils.ScreenUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 执行时间编辑界面 设置执行方案面板
 * 
 */
public class FollowupSetStartTimeItemView extends RelativeLayout
{
	private ImageView line_top;

	private ImageView point_center;

	private ImageView line_bottom;

	private TextView content;

	// 文字距离背景的间距
	int leftPadding;

	/**
	 * 8dp in pixels, used as the row's outer top and/or bottom padding for the first and last
	 * rows.
	 */
	int topPadding;

	public FollowupSetStartTimeItemView(Context context)
	{
		super(context);
		initView(context);
	}

	public FollowupSetStartTimeItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public FollowupSetStartTimeItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Returns an empty string when the item's JSON does not parse to an offset; otherwise it
	 * returns the shifted date in the given pattern.
	 */
	public static String getDateTime(FollowupSolutionFormItem followupSolutionFormItem, String format, Date date)
	{
		Calendar calendar = getItemDate(followupSolutionFormItem, date);
		if (calendar == null)
		{
			return "";
		}
		else
		{
			return DateUtil.formatDate(calendar.getTime(), format); // 格式化输出
		}
	}

	/**
	 * 获取细节项的日期
	 */
	public static String getDateTime(FollowupSolutionFormItem followupSolutionFormItem, Date mmStartTime)
	{
		return getDateTime(followupSolutionFormItem, "yyyy-MM-dd", mmStartTime);
	}

	/**
	 * 获取细节项的日期
	 */
	private static Calendar getItemDate(FollowupSolutionFormItem followupSolutionFormItem, Date mmStartTime)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mmStartTime); // 设定为起始时间
		SolutionRemindFormDate remindFormDate = JSON.parseObject(followupSolutionFormItem.getJson(), SolutionRemindFormDate.class);
		// The Calendar has already been built here, but it is thrown away when there is no offset
		// to apply.
		if (remindFormDate == null)
			return null;
		if ("1".equals(followupSolutionFormItem.getBeforeOrAfter()))
		{
			// 前
			if (remindFormDate.getYear() > 0)
			{
				calendar.add(Calendar.YEAR, -remindFormDate.getYear());
			}
			if (remindFormDate.getMonth() > 0)
			{
				calendar.add(Calendar.MONTH, -remindFormDate.getMonth());
			}
			if (remindFormDate.getWeek() > 0)
			{
				calendar.add(Calendar.WEEK_OF_YEAR, -remindFormDate.getWeek());
			}
			calendar.add(Calendar.DAY_OF_YEAR, -remindFormDate.getDay());

		}
		else
		{
			if (remindFormDate.getYear() > 0)
			{
				calendar.add(Calendar.YEAR, remindFormDate.getYear());
			}
			if (remindFormDate.getMonth() > 0)
			{
				calendar.add(Calendar.MONTH, remindFormDate.getMonth());
			}
			if (remindFormDate.getWeek() > 0)
			{
				calendar.add(Calendar.WEEK_OF_YEAR, remindFormDate.getWeek());
			}
			calendar.add(Calendar.DAY_OF_YEAR, remindFormDate.getDay());
		}
		return calendar;
	}

	private void initView(Context context)
	{
		// The layout is inflated into this view itself, so the findViewById calls below search the
		// inflated children.
		View.inflate(context, R.layout.followup_set_begin_time_listview_item, this);
		line_top = (ImageView) findViewById(R.id.line_top);
		point_center = (ImageView) findViewById(R.id.line_center);
		line_bottom = (ImageView) findViewById(R.id.line_bottom);
		content = (TextView) findViewById(R.id.followup_set_begin_time_item_text);

		leftPadding = ScreenUtil.dip2px(context, 20.0F);
		topPadding = ScreenUtil.dip2px(context, 8.0F);

	}

	/**
	 * Text longer than 58 characters is cut to 58 characters plus "...", so the result is at most
	 * 61 characters long.
	 */
	private String setContentLength(String text)
	{
		if (text.length() > 58)
		{
			return text.substring(0, 58) + "...";
		}
		return text;
	}

	// 数据初始化
	public void setData(Date mmStartTime, FollowupSolutionFormItem followupSolutionFormItem, int position, int count, boolean completed, int type, String title)
	{

		String txt1 = "";
		String txt2 = "";
		String txt3 = "";
		String txt4 = "";
		String txt5 = "";

		// Type 1 shows only the first content's name and needs at least one content entry. Type 0
		// joins every name with a full-width comma. Any other type leaves the name empty.
		if (type == 1)
		{
			txt1 = followupSolutionFormItem.getContents().get(0).getName();
		}
		if (type == 0)
		{
			// 遍历内容
			for (int i = 0; i < followupSolutionFormItem.getContents().size(); i++)
			{
				if (i == 0)
				{
					txt1 += followupSolutionFormItem.getContents().get(i).getName();
				}
				else
				{
					txt1 += "，" + followupSolutionFormItem.getContents().get(i).getName();
				}
			}
		}

		SolutionRemindFormDate remindFormDate = JSON.parseObject(followupSolutionFormItem.getJson(), SolutionRemindFormDate.class);
		// Only "2" means after. "1", null or any other value shows before, which matches
		// getItemDate subtracting only for "1".
		if ("2".equals(followupSolutionFormItem.getBeforeOrAfter()))
		{
			txt2 = "后";
		}
		else
		{
			txt2 = "前";
		}

		// With no parsed offset the method returns before setting the text, the timeline or the
		// padding, so the row keeps whatever it showed before.
		if (remindFormDate == null)
			return;
		// Compares the item's date in yyyy-MM-dd form with DateUtil.getTodayStr(); a match shows
		// the "today" wording instead of a written date.
		if (DateUtil.getTodayStr().equals(getDateTime(followupSolutionFormItem, mmStartTime)))
		{
			// 日期为今天
			txt3 = "今天发送 “" + title + remindFormDate.toString() + txt2 + "” 的" + txt1;
			txt3 = setContentLength(txt3);
			this.content.setText(txt3);
		}
		else
		{
			txt4 = getDateTime(followupSolutionFormItem, "yyyy年MM月dd日", mmStartTime);
			txt5 = "发送 “" + title + remindFormDate.toString() + txt2 + "” 的" + txt1;
			// The date prefix is counted toward the 58-character limit, so a long title leaves
			// less room for the content names.
			txt5 = setContentLength(txt4 + txt5);
			this.content.setText(txt5);
		}
		setLeftStatus(position, count, completed);

		// 首项(大于1)：上方加固定间距
		if (position == 0 && count != 1)
		{
			this.setPadding(0, topPadding, 0, 0);
		}
		// 末项(大于1)：下方加固定间距
		else if (position == count - 1 && count > 1)
		{
			this.setPadding(0, 0, 0, topPadding);
		}
		// 只有一项时：上下加固定间距
		else if (position == 0)
		{
			this.setPadding(0, topPadding, 0, topPadding);
		}

		else
		{
			this.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * 根据条目位置、条目数和完成状态设置左侧时间线及内容颜色
	 */
	private void setLeftStatus(int position, int count, boolean completed)
	{
		// 当前项1：
		if (position == 0 && count > 1 && completed)
		{
			line_top.setVisibility(INVISIBLE);
			point_center.setBackgroundResource(R.drawable.followup_time_gray);
			line_bottom.setVisibility(VISIBLE);
			line_bottom.setBackgroundResource(R.drawable.followup_line_gray);
			setContentBlue(false);
		}
		else if (position == 0 && count == 1 && completed)
		{
			line_top.setVisibility(INVISIBLE);
			point_center.setBackgroundResource(R.drawable.followup_time_gray);
			line_bottom.setVisibility(INVISIBLE);
			setContentBlue(false);
		}

		else if (position == 0 && count > 1)
		{
			line_top.setVisibility(INVISIBLE);
			point_center.setBackgroundResource(R.drawable.followup_time_blue);
			line_bottom.setVisibility(VISIBLE);
			line_bottom.setBackgroundResource(R.drawable.followup_line_blue);
			setContentBlue(true);
		}
		else if (position == 0 && count == 1)
		{
			line_top.setVisibility(INVISIBLE);
			point_center.setBackgroundResource(R.drawable.followup_time_blue);
			line_bottom.setVisibility(INVISIBLE);
			setContentBlue(true);
		}
		// 当前项2：
		else if (position == 1 && position != count - 1 && !completed)
		{
			line_top.setVisibility(VISIBLE);
			line_top.setBackgroundResource(R.drawable.followup_line_blue);
			point_center.setBackgroundResource(R.drawable.followup_time_gray);
			line_bottom.setVisibility(VISIBLE);
			line_bottom.setBackgroundResource(R.drawable.followup_line_gray);
			setContentBlue(false);
		}

		else if (position == 1 && position == count - 1 && !completed)
		{
			line_top.setVisibility(VISIBLE);
			line_top.setBackgroundResource(R.drawable.followup_line_blue);
			point_center.setBackgroundResource(R.drawable.followup_time_gray);
			line_bottom.setVisibility(INVISIBLE);
			setContentBlue(false);
		}
		// 当前项3：
		else if (position == count - 1)
		{

			line_top.setVisibility(VISIBLE);
			line_top.setBackgroundResource(R.drawable.followup_line_gray);
			point_center.setBackgroundResource(R.drawable.followup_time_gray);
			line_bottom.setVisibility(INVISIBLE);
			setContentBlue(false);
		}

		else
		{
			line_top.setVisibility(VISIBLE);
			line_top.setBackgroundResource(R.drawable.followup_line_gray);
			point_center.setBackgroundResource(R.drawable.followup_time_gray);
			line_bottom.setVisibility(VISIBLE);
			line_bottom.setBackgroundResource(R.drawable.followup_line_gray);
			setContentBlue(false);
		}
	}

	public void setContentBlue(boolean isBlue)
	{
		if (isBlue)
		{
			content.setBackgroundResource(R.drawable.followup_bubble_blue);
			content.setTextColor(Color.parseColor("#2770d3"));
			// The padding is set again after the background because a new background drawable can
			// replace the view's padding.
			content.setPadding(leftPadding, leftPadding / 2, leftPadding, leftPadding / 2);
		}
		else
		{
			content.setBackgroundResource(R.drawable.followup_bubble_gray);
			content.setTextColor(Color.parseColor("#999999"));
			content.setPadding(leftPadding, leftPadding / 2, leftPadding, leftPadding / 2);
		}
	}
}
