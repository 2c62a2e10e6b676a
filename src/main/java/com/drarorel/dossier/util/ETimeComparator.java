/*
 * Orders medical records ascending by the natural order of getEncounterTime; the constructor
 * argument is ignored.
 */
package com.drarorel.dossier.util;

import com.drarorel.dossier.model.MedicalRecord;

import java.util.Comparator;

public class ETimeComparator implements Comparator<MedicalRecord>{

	public ETimeComparator(int sex){}
	@Override
	public int compare(MedicalRecord lhs, MedicalRecord rhs) {
		return lhs.getEncounterTime().compareTo(rhs.getEncounterTime());
	}
}
