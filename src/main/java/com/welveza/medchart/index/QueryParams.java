/*
 * Holds the list query state shared by the presenter and the view: the sort strategy, the paging
 * offset and the default tag filter. Sort-dependent questions such as category, display time,
 * counts and ordering are delegated to the current OrderBy, which setOrderBy replaces by category
 * name. Callers move the offset as rows are loaded or removed, so it tracks how many records the
 * list holds.
 */
package com.welveza.medchart.index;

import com.drarorel.dossier.indexlist.IndexListDaoHelper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.welveza.medchart.index.sorters.OrderBy;
import com.welveza.medchart.index.sorters.OrderByCaseCodes;
import com.welveza.medchart.index.sorters.OrderByCreateTime;
import com.welveza.medchart.index.sorters.OrderByDiagnose;
import com.welveza.medchart.index.sorters.OrderByEncounterTime;
import com.welveza.medchart.index.sorters.OrderByPatientName;
import com.welveza.medchart.index.sorters.OrderByUpdateTime;

import java.util.ArrayList;

import rx.Observable;

public class QueryParams {


	/**
	 * Encounter-time order applies until setOrderBy chooses another.
	 */
	private OrderBy orderBy = new OrderByEncounterTime();
	private int offset;
	/**
	 * Null until set. hasTags checks for null, but getDefaultTags returns the field as it is.
	 */
	private ArrayList<MedicalRecord_Group> defaultTags;

	/**
	 * Page size. The presenter also uses it as the row count above which a tag refresh is skipped.
	 */
	public static int COUNT_PER_PAGE = 100;

	public void increaseOffset(int increaseByCount) {
		this.offset += increaseByCount;
	}

	/**
	 * Moves back one row. The presenter calls it only after a row was actually removed from the
	 * view.
	 */
	public void decreaseOffset() {
		this.offset -= 1;
	}

	public int offset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}


	public String orderBy() {
		return orderBy.getCategoryName();
	}

	public String getCategory(MedicalRecord medicalRecord) {
		return orderBy.getCategory(medicalRecord);
	}

	public int getCategoryId(MedicalRecord medicalRecord) {
		return orderBy.getCategoryId(medicalRecord);
	}

	public String getDisplayTime(MedicalRecord medicalRecord) {
		return orderBy.getTimeForDisplay(medicalRecord);
	}

	public Observable<Integer> getCount(String category) {
		return orderBy.getCount(category, defaultTags);
	}

	@Deprecated
	public IndexListDaoHelper getIndexListDaoHelper() {
		return orderBy.getIndexListDaoHelper();
	}

	public boolean isAfter(MedicalRecord left, MedicalRecord right) {
		return orderBy.isAfter(left, right);
	}


	public OrderBy getOrderBy() {
		return orderBy;
	}


	/**
	 * Maps a category name to a sorter. The five case-code names share OrderByCaseCodes, which
	 * keeps the name to tell them apart. Unknown names fall back to encounter time. The name must
	 * not be null, because a String switch dereferences it.
	 */
	public void setOrderBy(String categoryName) {
		switch (categoryName) {
			case "就诊时间":
				orderBy = new OrderByEncounterTime();
				break;
			case "更新时间":
				orderBy = new OrderByUpdateTime();
				break;
			case "创建时间":
				orderBy = new OrderByCreateTime();
				break;
			case "患者姓名":
				orderBy = new OrderByPatientName();
				break;
			case "第一诊断":
				orderBy = new OrderByDiagnose();
				break;
			case "床位号":
			case "住院号":
			case "门诊号":
			case "病案号":
			case "其他编号":
				orderBy = new OrderByCaseCodes(categoryName);
				break;
			default:
				orderBy = new OrderByEncounterTime();
				break;
		}
	}

	public String getCategoryTitle(MedicalRecord medicalRecord) {
		return orderBy.getCategoryTitle(medicalRecord);
	}


	public ArrayList<MedicalRecord_Group> getDefaultTags() {
		return defaultTags;
	}

	public void setDefaultTags(ArrayList<MedicalRecord_Group> defaultTags) {
		this.defaultTags = defaultTags;
	}

	public boolean hasTags() {
		return defaultTags != null && defaultTags.size() > 0;
	}

	/**
	 * Returns null rather than an empty array when no tags are set. Otherwise it returns the uids
	 * in tag order.
	 */
	public String[] getTagUidList() {
		String uidLists[] = null;
		if (hasTags()) {
			uidLists = new String[defaultTags.size()];
			for (int i = 0; i < defaultTags.size(); i++) {
				uidLists[i] = defaultTags.get(i).getUid();
			}
		}
		return uidLists;
	}
}
