/*
 * Groups medical records under one MedicalRecordGroup header and presents them as a single flat
 * list, with position 0 holding the header and positions 1 to n holding the records.
 */
package com.drarorel.dossier.model;

import java.util.ArrayList;
import java.util.List;

public class Category {
	private MedicalRecordGroup mCategoryName;
	private List<MedicalRecord> mCategoryItem = new ArrayList<MedicalRecord>();

	public Category(MedicalRecordGroup Name) {
		mCategoryName = Name;
	}

	public MedicalRecordGroup getmCategoryName() {
		return mCategoryName;
	}

	public void addItem(MedicalRecord medicalRecord) {
		mCategoryItem.add(medicalRecord);
	}

	// 0 为名字 由于getCount 做了 加1所以需要1的位移的时候不加1
	public Object getItem(int index) {
        // With two records, getItemCount returns 3; index 0 gives the group, and indices 1 and 2
        // give records 0 and 1.
        if (index == 0) {
            return mCategoryName;
        }
		return mCategoryItem.get(index - 1);
	}

	public int getItemCount() {
		return mCategoryItem.size() + 1;
	}
	
}
