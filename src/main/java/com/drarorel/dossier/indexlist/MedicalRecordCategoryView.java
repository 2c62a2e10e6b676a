/*
 * Provides a list row that shows a category heading and how many records it holds. The layout is
 * inflated into the view itself, and the convenience overload builds the heading through
 * IndexListUtil before filling both text views.
 */
package com.drarorel.dossier.indexlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * 分类列表项视图，显示分类名与病历数
 */
public class MedicalRecordCategoryView extends RelativeLayout {
	
	private TextView categoryName;
	private TextView categorySize;
	
	public MedicalRecordCategoryView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		// Passing this as the parent attaches the layout to this view, so the lookups below find
		// children of this row.
		View view = LayoutInflater.from(context).inflate(R.layout.group_list_item_tag, this);
		categoryName = (TextView) view.findViewById(R.id.groupname);
		categorySize = (TextView) view.findViewById(R.id.groupsize);
	}
	
	/**
	 * 更新目录名与含有的病历数
	 * @param categoryName categoryName
	 * @param numberOfMedicalRecords numberOfMedicalRecords
	 */
	/** The list's form: the category's heading under the sort and its count. */
	public void updateCategoryValues(MedicalRecordFragment fragment, com.drarorel.dossier.indexlist.model.MedicalRecordCategory category,
			int position, String sortColumnName) {
		// The fragment and position arguments are not used. Only the heading from getDefaultValue
		// and the category's count are shown.
		updateCategoryValues(IndexListUtil.getDefaultValue(category, sortColumnName), category.getCount());
	}

	public void updateCategoryValues(String categoryName, int numberOfMedicalRecords) {
		this.categoryName.setText(categoryName);
		// The count is formatted through the common_num string resource instead of being set as a
		// raw number.
		this.categorySize.setText(getContext().getString(R.string.common_num, numberOfMedicalRecords));
	}
}
