package com.drarorel.dossier.util;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.MedicalRecord;

import java.util.Comparator;

/**
 * Orders medical records descending by create time. Any record whose create time is null is first
 * given TimeUtil.getNullTime(), so sorting writes that value into the records themselves.
 */
public class TimeComparator implements Comparator<MedicalRecord>{

	public TimeComparator(int sex){}
	@Override
	public int compare(MedicalRecord lhs, MedicalRecord rhs) {
		if(lhs.getCreateTime() == null){
			lhs.setCreateTime(TimeUtil.getNullTime());
		}
		if(rhs.getCreateTime() == null){
			rhs.setCreateTime(TimeUtil.getNullTime());
		}
		return rhs.getCreateTime().compareTo(lhs.getCreateTime());
	}
}
