/*
 * Compound view that inflates its own layout into itself and can fill a flow layout with one
 * styled text tag for each group name in a record's groups.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.FlowLayout;

import java.util.ArrayList;

public class CaseTagView extends LinearLayout {
	private FlowLayout tagLayout;
	public CaseTagView(Context context) {
		this(context, null);
	}

	public CaseTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 布局需挂到本视图上，否则下面找不到标签列表
		LayoutInflater.from(context).inflate(R.layout.case_tag_view, this);
		tagLayout = (FlowLayout) findViewById(R.id.case_tag_list);
	}
	
	private void addCurrentTags(Context context,ArrayList<MedicalRecord_Group> medicalRecord_groups){
		ArrayList<String> tags = new ArrayList<String>();
		
		// A null or empty list hides the flow layout and returns before removeAllViews, so any
		// earlier tags stay in it, hidden.
		if (medicalRecord_groups == null||medicalRecord_groups.size()==0) {
			tagLayout.setVisibility(View.GONE);
			return;
		}
		for (MedicalRecord_Group medicalRecord_group : medicalRecord_groups) {
			// Only the group names are kept, and the tags are built from them in list order.
			tags.add(medicalRecord_group.getGroupname());
		}
		
		tagLayout.setVisibility(View.VISIBLE);
		
		// Cleared before adding, so repeated calls replace the tags instead of appending
		// duplicates.
		tagLayout.removeAllViews();

		int horizontalMargin = Util.dip2px(context, 5);
		int verticalMargin = Util.dip2px(context, 8);
		// One params object is shared by every tag: 5 dp left and right, 8 dp top and no bottom
		// margin, converted to pixels for this device.
		FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(horizontalMargin, verticalMargin,
				horizontalMargin, 0);

		for (int i = 0; i < tags.size(); i++) {
			TextView textView = new TextView(context);
			textView.setText(tags.get(i));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setTextColor(Color.parseColor("#51afdd"));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setBackgroundResource(R.drawable.tag_bg);
			textView.setLayoutParams(layoutParams);
			tagLayout.addView(textView);
		}
		
	}
	
}
