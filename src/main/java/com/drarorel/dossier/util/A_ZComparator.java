/*
 * Orders medical records ascending by the natural order of their patient name tags; the
 * constructor argument is ignored.
 */
package com.drarorel.dossier.util;

import com.drarorel.dossier.model.MedicalRecord;

import java.util.Comparator;

public class A_ZComparator implements Comparator<MedicalRecord>{

	public A_ZComparator(int sex){}
	@Override
	public int compare(MedicalRecord lhs, MedicalRecord rhs) {
		return lhs.getPatientnametag().compareTo(rhs.getPatientnametag());
	}

}
