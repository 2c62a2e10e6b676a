/*
 * Flattens medical records into one ListView sequence where a category header may come before a
 * record. items mixes MedicalRecordCategory and MedicalRecord objects, and categoryPositions holds
 * each header's index for a side index bar. updateItems walks the records and, whenever the
 * sort-column value changes, inserts the first undisplayed category that matches. getView picks a
 * row type by the element's class and recycles MedicalRecordCategoryView or MedicalRecordItemView.
 * Each inserted category is marked displayed, so a category object is inserted at most once while
 * that flag stays set.
 */
package com.drarorel.dossier.indexlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.drarorel.dossier.indexlist.model.MedicalRecordCategory;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;
import java.util.UUID;

public class IndexListAdapter extends BaseAdapter {

	public static final int TYPE_CATEGORY_ITEM = 0;
	public static final int TYPE_ITEM = 1;
    private Context context;
	private IndexActivity activity;
	/**
	 * 当前的病历集合容器
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private ArrayList<Integer> categoryPositions = new ArrayList<Integer>();

	/**
	 * 排版取值字段
	 */
	private String sortColumnName;

	public IndexListAdapter(final IndexActivity acti, final Context context, final ArrayList<MedicalRecordCategory> allCategories,
			final ArrayList<MedicalRecord> limitCountMedicalRecords,final String sortColumnName) {
		
		super();
		this.context = context;
		this.activity=acti;
		// Passing false makes updateItems clear both lists, so a new adapter starts empty.
		boolean complete=false;
		// 更新items和分类的位置列表
		updateItems(allCategories, limitCountMedicalRecords, sortColumnName,
				complete);
	}

	/**
	 * 更新病历集合
	 * 
	 * @param allCategories
	 * @param limitCountMedicalRecords
	 * @param sortColumnName
	 * @param complete
	 */
	public void updateItems(final ArrayList<MedicalRecordCategory> allCategories,
			final ArrayList<MedicalRecord> limitCountMedicalRecords,
			final String sortColumnName,final boolean complete) {
		// With complete true the existing rows and header positions are kept and the new records
		// are appended after them.
		if (!complete) {
			items.clear();
			categoryPositions.clear();
		}
		// A fresh random string makes the first record always count as a change of sort value, so
		// the first group gets its header lookup.
		String lastSortColumnValue = UUID.randomUUID().toString();


		for (MedicalRecord medicalRecord : limitCountMedicalRecords) {

			// Stored on the adapter because getView passes it on to both row views.
			this.sortColumnName = sortColumnName;
			if (lastSortColumnValue != IndexListUtil.getSortColumnValue(
					this.sortColumnName, medicalRecord)) {
				lastSortColumnValue = IndexListUtil.getSortColumnValue(
						sortColumnName, medicalRecord);
				// 找到第一个未显示且取值匹配的分类，插在该病历之前
				for (final MedicalRecordCategory category : allCategories) {
					// A category matches when it is undisplayed and its value equals the record's
					// value, or the record's value is null and the category's is blank. For
					// example, with record value "B" and undisplayed categories "A" and "B", "A"
					// is skipped and "B" is inserted.
					if (category.isDisplayed()
							|| (lastSortColumnValue != null || !StringUtils
									.isBlank(category.getValue()) )
							&& (lastSortColumnValue == null || !lastSortColumnValue
									.equals(category.getValue()))) {
							
						continue;
					}
					category.setDisplayed(true);
					items.add(category);
					// The header's own index is recorded before its record is added, so the index
					// bar jumps to the header row.
					categoryPositions.add(items.size() - 1);
					break;
				}
			}
			// Every record is added whether or not a matching category was found, so some groups
			// may have no header.
			items.add(medicalRecord);
		}
		
		

	}

	/**
	 * 获取侧边栏显示的位置
	 * 
	 * @return
	 */
	public ArrayList<Integer> getCategoryPositions() {
		return categoryPositions;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getViewTypeCount() {
		// Must stay consistent with TYPE_CATEGORY_ITEM (0) and TYPE_ITEM (1), since ListView
		// requires each view type to be less than this count.
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		return items.get(position) instanceof MedicalRecordCategory ? TYPE_CATEGORY_ITEM
				: TYPE_ITEM;
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are just positions, so they change whenever updateItems rebuilds the list.
		return position;
	}

	@Override
	public View getView(final int position, final View view,final ViewGroup parent) {

		RelativeLayout layout = null;

		switch (getItemViewType(position)) {

		case TYPE_CATEGORY_ITEM:

			if (view != null) {
				// The cast relies on ListView only recycling a view of the same type that
				// getItemViewType reported for this position.
				layout = (MedicalRecordCategoryView) view;
			} else {
				layout = new MedicalRecordCategoryView(context);
				
			}
			((MedicalRecordCategoryView) layout).updateCategoryValues(activity,
					(MedicalRecordCategory) getItem(position), position,
					sortColumnName);
			
			((MedicalRecordCategoryView) layout)
					.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(final View v) {
							
							// Returning true consumes the long press, so header rows take no other
							// long-click action.
							return true;
						}
					});
			break;

		case TYPE_ITEM:
			MedicalRecordItemView view2=null;
			if (view != null) {
				 view2 = (MedicalRecordItemView) view;
			} else {
				view2 = new MedicalRecordItemView(context);
			}
			layout = view2;
			view2.updateMedicalRecordItemValues((MedicalRecord) getItem(position),
					sortColumnName);

		// TYPE_ITEM reaches here by fall-through, which only breaks, so the item view set above is
		// returned.
		default:
			break;
		}

		return layout;
	}

}
