/*
 * Orders medical records ascending by the natural order of their create time; the constructor
 * argument is ignored.
 */
package com.drarorel.dossier.util;

import com.drarorel.dossier.model.MedicalRecord;

import java.util.Comparator;

public class STimeComparator implements Comparator<MedicalRecord>{

	public STimeComparator(int sex){}
	@Override
	public int compare(MedicalRecord lhs, MedicalRecord rhs) {
		return lhs.getCreateTime().compareTo(rhs.getCreateTime());
	}

}
