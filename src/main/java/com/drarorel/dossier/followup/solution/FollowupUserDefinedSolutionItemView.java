/*
 * A reusable list row that shows and edits one follow-up solution item: a timeline column on the
 * left, an editable content field, the date span with a before/after marker, and a date-type
 * label. setData binds the row to a position in a MarkDelArray and stores the item, array, adapter
 * and date-type code that every listener reads. Until setData runs, item is null and each click
 * handler only records the click and returns. Content edits write straight back into the bound
 * item. The period and date-type clicks open pickers that report through the adapter. Clicking the
 * centre marker animates the row away, then removes the item and refreshes the adapter.
 */
package com.drarorel.dossier.followup.solution;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.db.MarkDelArray;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormContent;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolutionFormItem;
import com.drarorel.dossier.followup.solution.solutionJsonResult.SolutionRemindFormDate;
import com.drarorel.dossier.medicalrecord.usercenter.SolutionItemsListAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

public class FollowupUserDefinedSolutionItemView extends LinearLayout {

	/**
	 * Assigned only by the single-argument constructor and passed to both pickers as their host.
	 */
	private Activity activity;

	public EditText solutionContent;
	public TextWatcher textWatcher;
	public ImageView lineTop, lineCenter, lineBottom;
	public TextView dateType;
	public LinearLayout periodContainer,dateTypeContainer;
	public ImageView dateTypeArrow;
	public LinearLayout contentContainer;
	public TextView afterOrBefore;
	public TextView doctorInfoTextView;
	public TextView datePeriod;

	/**
	 * Date-type code set by setData; initData maps it to a label, and the date-type picker starts
	 * from it.
	 */
	public int dateTypeInt;

	/**
	 * Both are set by setData; item is the element at the bound position, and markDelArray is the
	 * list that the delete click removes from.
	 */
	private MarkDelArray<FollowupSolutionFormItem> markDelArray;
	private FollowupSolutionFormItem item;

	private SolutionItemsListAdapter adapter;

	/**
	 * Value of getBeforeOrAfter that marks "after"; any other value, null included, is shown and
	 * passed on as "before".
	 */
	public static final String AFTER_MARK_STR = "2";

	public FollowupUserDefinedSolutionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FollowupUserDefinedSolutionItemView(Context context) {
		super(context);
		init(context);
		activity = (Activity) context;
	}

	/**
	 * Listeners are attached once here, while setData rebinds data each time the row is reused, so
	 * they read the current fields instead of capturing an item.
	 */
	public void init(Context context) {
		inflate(context, R.layout.user_defined_solution_item_layout, this);
		initView();
	}

	public void initView() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setPivotX(ScreenUtil.dip2px(getContext(), 20));
		}
		lineTop = (ImageView) findViewById(R.id.line_top);
		lineCenter = (ImageView) findViewById(R.id.line_center);
		lineBottom = (ImageView) findViewById(R.id.line_bottom);

		dateType = (TextView) findViewById(R.id.user_defined_solution_date_type);
		afterOrBefore = (TextView) findViewById(R.id.user_defined_solution_item_before_or_after);

		datePeriod = (TextView) findViewById(R.id.user_defined_solution_item_period);
		doctorInfoTextView = (TextView) findViewById(R.id.user_defined_solution_item_doctor_name);
		solutionContent = (EditText) findViewById(R.id.user_defined_solution_item_solution_content);
		contentContainer = (LinearLayout) findViewById(R.id.user_defined_solution_content_container);
		periodContainer = (LinearLayout) findViewById(R.id.user_defined_solution_item_period_ll);
		dateTypeContainer = (LinearLayout) findViewById(R.id.user_defined_solution_date_type_ll);
		dateTypeArrow = (ImageView) findViewById(R.id.user_defined_solution_date_type_arrow);

		// Keeps the first content's name in step with the edit box; setData detaches it while
		// setting the text.
		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int tag=(int) solutionContent.getTag();
				if(item==null)
					return;
				if(s.toString().equals(item.getContents().get(0))) return;
				// get(0) cannot fail on a bound item, because setData adds an empty content when
				// the list is empty.
				item.getContents().get(0).setName(s.toString());
			}
		};
		solutionContent.addTextChangedListener(textWatcher);
		lineCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position tag was set by setData, so a reused row deletes its current item,
				// not an older one.
				final int index = (int) v.getTag();
				if (item == null) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				animationDispear(new AnimatorListenerAdapter() {
					// The same listener is added to both animators, so onAnimationEnd fires twice;
					// the counter lets only the first end remove the item, which keeps a second
					// remove from taking out a neighbour.
					int endCount;
					@Override
					public void onAnimationEnd(Animator animation) {
						endCount++;
						super.onAnimationEnd(animation);
						if(endCount==1)
						{
							markDelArray.remove(index);
							// After the removal the positions shift, so the whole list is rebound
							// and every row gets fresh tags.
							adapter.notifyDataSetChanged();
						}
					}
				});
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		/**
		 * "就诊日期间隔""选择"
		 */
		periodContainer.setOnClickListener(v -> {

			int position = (int) v.getTag();
			if (item == null) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// The stored span is parsed again on each click, so the picker opens with the item's
			// current values.
			SolutionRemindFormDate date = JSON.parseObject(item.getJson(), SolutionRemindFormDate.class);
			// As in the label, only "2" is after (2); any other value, including null, is before (1).
			FollowupCustomSolutionContentDatePicker.showDateSpanPicker(activity, date, position, adapter,AFTER_MARK_STR.equals(item.getBeforeOrAfter()) ? 2 : 1);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

		/**
		 * "日期类别"
		 */
		dateTypeContainer.setOnClickListener(v -> {

			if (item == null) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			FollowupCustomSolutionDateTypePicker.showDateTypePicker(activity, dateTypeInt, adapter);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});
	}

	public void setData(int position, int dateTypeInt, MarkDelArray<FollowupSolutionFormItem> array, SolutionItemsListAdapter adapter,
			String doctorName, String solutionType) {
		// A recycled row may still be at zero scale and alpha from a delete animation, so it is
		// restored before new data is shown.
		this.animationReset();
		this.markDelArray = array;
		item = array.get(position);
		this.adapter = adapter;
		this.dateTypeInt = dateTypeInt;

		lineCenter.setTag(position);
		periodContainer.setTag(position);
		dateType.setTag(position);
		solutionContent.setTag(position);
		// Detaching the watcher first keeps setText below from running the write-back while the
		// row is being bound.
		solutionContent.removeTextChangedListener(textWatcher);
		// Guarantees one content entry, mutating the item, so get(0) here and in the watcher
		// always has a target.
		if (item.getContents().isEmpty()) {
			FollowupSolutionFormContent content = new FollowupSolutionFormContent();
			content.setName("");
			item.getContents().add(content);
		}
		solutionContent.setText(item.getContents().get(0).getName());
		solutionContent.addTextChangedListener(textWatcher);
		doctorInfoTextView.setText(doctorName);
		SolutionRemindFormDate date = JSON.parseObject(item.getJson(), SolutionRemindFormDate.class);

		// An immediate reminder shows "立即" (immediately) and clears the before/after text, because
		// no span applies.
		if (date.ismmediately()) {
			datePeriod.setText("立即");
			afterOrBefore.setText("");
		} else {
			datePeriod.setText(date.toString());
			if(AFTER_MARK_STR.equals(item.getBeforeOrAfter())) {
				afterOrBefore.setText("后");
			}else {
				afterOrBefore.setText("前");
			}
		}

		initData();
		initLeftView(position);

		// "日期类别"
		if (position == 0 && !"defaultSolution".equals(solutionType)) {
			dateTypeArrow.setVisibility(View.VISIBLE);
			dateType.setTextColor(Color.parseColor("#ffffff"));
			dateTypeContainer.setBackgroundResource(R.drawable.user_defined_solution_item_bg);
			dateTypeContainer.setEnabled(true);
		} else {
			dateType.setTextColor(Color.parseColor("#2770d3"));
			dateTypeArrow.setVisibility(View.INVISIBLE);
			dateTypeContainer.setBackgroundDrawable(null);
			dateTypeContainer.setEnabled(false);

		}
		
		//【系统默认】类型的方案：将日期类型传入
		if (position == 0 && "defaultSolution".equals(solutionType)) {
			adapter.onDateTypeChanged(dateTypeInt);
		}
	}

	/**
	 * Codes 0, 1, 3 and 4 give surgery, discharge, visit and follow dates; 2 or any other code
	 * falls back to the reference-date label.
	 */
	private void initData() {
		switch (dateTypeInt) {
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

	/**
	 * Row 0 starts the timeline: no top line, a 17dp disabled marker so it cannot be deleted, and
	 * a 15dp top spacer. Later rows show a 29dp delete marker and a 9dp top line.
	 */
	private void initLeftView(int position) {
		if (position == 0) {
			lineTop.setVisibility(View.INVISIBLE);
			lineBottom.setVisibility(View.VISIBLE);
			lineCenter.setEnabled(false);
			lineCenter.setBackgroundResource(R.drawable.followup_time_blue);
			lineBottom.setBackgroundResource(R.drawable.followup_line_blue);
			adjustLayoutParamsDp(lineTop, 0, 15);
			adjustLayoutParamsDp(lineCenter, 17, 17);
		} else {
			lineTop.setVisibility(View.VISIBLE);
			lineBottom.setVisibility(View.VISIBLE);
			lineCenter.setEnabled(true);
			lineTop.setBackgroundResource(R.drawable.followup_line_blue);
			lineCenter.setBackgroundResource(R.drawable.followup_custome_delete);
			lineBottom.setBackgroundResource(R.drawable.followup_line_blue);
			adjustLayoutParamsDp(lineTop, 0, 9);
			adjustLayoutParamsDp(lineCenter, 29, 29);
		}
	}

	/**
	 * A zero leaves that dimension unchanged, so (0, 15) sets only the height, to 15dp in pixels.
	 * The cast needs LinearLayout params from the parent.
	 */
	private void adjustLayoutParamsDp(View view, int w, int h) {
		android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (h != 0)
			layoutParams.height = ScreenUtil.dip2px(getContext(), h);
		if (w != 0)
			layoutParams.width = ScreenUtil.dip2px(getContext(), w);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Runs nothing below API 12, so no end callback fires there.
	 */
	public void animationDispear(AnimatorListenerAdapter animatorListenAdapter) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			// With the pivot at the left edge and 23dp down, the content shrinks toward that point
			// while it fades.
			contentContainer.setPivotX(0);
			contentContainer.setPivotY(ScreenUtil.dip2px(getContext(), 23));
			PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha", 1, 0);
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
			
			ObjectAnimator contentAnimator=ObjectAnimator.ofPropertyValuesHolder(contentContainer, holder,scaleX,scaleY);
			contentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			contentAnimator.addListener(animatorListenAdapter);

			PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", 0, 180);
			ObjectAnimator centerAnimator = ObjectAnimator.ofPropertyValuesHolder(lineCenter, rotation);
			centerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

			AnimatorSet set = new AnimatorSet();
			// Rotating the marker 180 degrees runs at the same time as the content's fade and
			// shrink.
			set.play(centerAnimator).with(contentAnimator);
			centerAnimator.addListener(animatorListenAdapter);
			
			set.start();
		}
	}

	/**
	 * Undoes only the content's alpha and scale; the marker's rotation is left as it is.
	 */
	public void animationReset() {
		contentContainer.setScaleX(1);
		contentContainer.setScaleY(1);
		contentContainer.setAlpha(1);
	}

}
