/*
 * Shows one read-only row of a follow-up plan. The row has the reference-date label, the
 * before/after offset, the doctor's name and the plan's content text, plus a vertical timeline on
 * the left. Callers construct the view and then call setData, and inflation and view lookup happen
 * once in init/initView. setData fills the texts and then calls initData for the date-type label
 * and colors, and initLeftView for the timeline lines. The dateType argument is kept in the
 * dateTypeInt field only so that initData can read it.
 */
package com.drarorel.dossier.followup.solution;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormContent;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormItem;
import com.drarorel.dossier.followup.solution.solutionJsonResult.SolutionRemindFormDate;

/**
 *方案项条目
 * 
 */
public class FollowupSolutionItemView extends LinearLayout
{
	private ImageView lineTop;

	private ImageView lineBottom;

	private TextView dateType;

	private TextView afterOrBefore;

	private TextView datePeriod;

	private TextView doctorInfoTextView;

	private EditText solutionContent;

	private LinearLayout periodContainer;

	private LinearLayout dateTypeContainer;

	/**
	 * Copy of the dateType passed to setData; initData maps it to a label.
	 */
	private int dateTypeInt;

	private ImageView dateTypeArrow;

	private ImageView dateTypeArrowRight;

	public FollowupSolutionItemView(Context context)
	{
		super(context);
		init(context);
	}

	public FollowupSolutionItemView(Context context, AttributeSet attrs)
	{

		super(context, attrs);
		init(context);
	}

	public void init(Context context)
	{
		// 解析自定义View的布局文件
		View.inflate(context, R.layout.user_defined_solution_item_layout, this);
		initView();
	}

	public void initView()
	{
		lineTop = (ImageView) findViewById(R.id.line_top);
		lineBottom = (ImageView) findViewById(R.id.line_bottom);
		dateType = (TextView) findViewById(R.id.user_defined_solution_date_type);
		afterOrBefore = (TextView) findViewById(R.id.user_defined_solution_item_before_or_after);
		datePeriod = (TextView) findViewById(R.id.user_defined_solution_item_period);
		doctorInfoTextView = (TextView) findViewById(R.id.user_defined_solution_item_doctor_name);
		solutionContent = (EditText) findViewById(R.id.user_defined_solution_item_solution_content);
		periodContainer = (LinearLayout) findViewById(R.id.user_defined_solution_item_period_ll);
		dateTypeContainer = (LinearLayout) findViewById(R.id.user_defined_solution_date_type_ll);
		dateTypeArrow = (ImageView) findViewById(R.id.user_defined_solution_date_type_arrow);
		dateTypeArrowRight = (ImageView) findViewById(R.id.user_defined_solution_date_type_arrow_right);

	}

	/**
	 * When the item has no contents, this adds a placeholder with an empty name to the item's own
	 * list, so get(0) below works for custom type 1. The placeholder stays in the caller's item
	 * after the call. Type 0 joins all names with a full-width comma, and any other type leaves
	 * the text empty.
	 */
	public void setData(FollowupSolutionFormItem item, int position, int count, int dateType, String doctorName, int customType)
	{

		this.dateTypeInt = dateType;
		this.doctorInfoTextView.setText(doctorName);

		String content = "";

		if (item.getContents().isEmpty())
		{
			FollowupSolutionFormContent temp = new FollowupSolutionFormContent();
			temp.setName("");
			item.getContents().add(temp);
		}
		if (customType == 1)
		{
			// 固定类型查询内容
			content = item.getContents().get(0).getName();
		}
		if (customType == 0)
		{
			// 遍历内容
			for (int i = 0; i < item.getContents().size(); i++)
			{
				if (i == 0)
				{
					content += item.getContents().get(i).getName();
				}
				else
				{
					content += "，" + item.getContents().get(i).getName();
				}
			}
		}

		solutionContent.setText(content);
		// The EditText loses its background and is disabled, so the content is shown as plain,
		// non-editable text.
		solutionContent.setBackgroundDrawable(null);
		solutionContent.setEnabled(false);
		SolutionRemindFormDate remindDate = JSON.parseObject(item.getJson(), SolutionRemindFormDate.class);
		// A missing offset or an immediate one shows "立即" with an empty before/after field.
		// Otherwise "2" shows after and any other value shows before.
		if (remindDate == null || remindDate.ismmediately())
		{
			datePeriod.setText("立即");
			afterOrBefore.setText("");
		}
		else
		{
			datePeriod.setText(remindDate.toString());
			if ("2".equals(item.getBeforeOrAfter()))
			{
				afterOrBefore.setText("后");
			}
			else
			{
				afterOrBefore.setText("前");
			}

		}

		// 设置颜色和日期类型名称
		initData();

		// 根据条目显示时间线
		initLeftView(position, count);
	}

	/**
	 * Applies one fixed color to the three date texts and hides both arrows and the container
	 * backgrounds. Values 0, 1, 3 and 4 get their own label, and any other value, 2 included, gets
	 * the generic reference-date label.
	 */
	private void initData()
	{
		int color = Color.parseColor("#2770d3");
		dateType.setTextColor(color);
		afterOrBefore.setTextColor(color);
		datePeriod.setTextColor(color);
		dateTypeArrow.setVisibility(View.INVISIBLE);
		dateTypeContainer.setBackgroundDrawable(null);
		periodContainer.setBackgroundDrawable(null);
		dateTypeArrowRight.setVisibility(View.INVISIBLE);
		switch (dateTypeInt)
		{
			case 0:
				dateType.setText("手术日期");
				break;
			case 1:
				dateType.setText("出院日期");
				break;
			case 3:
				dateType.setText("就诊日期");
				break;
			case 4:
				dateType.setText("关注日期");
				break;
			default:
				dateType.setText("基准日期");
				break;
		}
	}

	// 初始化条目左侧时间线
	private void initLeftView(int position, int count)
	{
		if (position == 0 && count == 1)
		{
			lineTop.setVisibility(INVISIBLE);
			lineBottom.setVisibility(INVISIBLE);
		}
		else if (position == 0 && count >= 1)
		{
			lineTop.setVisibility(INVISIBLE);
			lineBottom.setVisibility(VISIBLE);
		}
		else if (position == count - 1)
		{
			lineTop.setVisibility(VISIBLE);
			lineBottom.setVisibility(INVISIBLE);
		}
		else
		{
			lineTop.setVisibility(VISIBLE);
			lineBottom.setVisibility(VISIBLE);
		}

	}

}
