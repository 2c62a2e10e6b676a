/*
 * Groups records by the first seven characters of their update time string and sorts by that
 * string in reverse.
 */
package com.welveza.medchart.index.sorters;

import com.drarorel.dossier.model.MedicalRecord;

public class OrderByUpdateTime extends OrderBy {
    public static final String SHORT_NAME = "更新";
    public static final String FULL_NAME = "更新时间";

    @Override
    public String getCategory(MedicalRecord medicalRecord) {
        String updateTime = medicalRecord.getUpdateTime();
        // Values of seven characters or fewer, including exactly seven, give the empty category;
        // longer ones keep only the first seven.
        if (updateTime.length() > 7) {
            return updateTime.substring(0, 7);
        }
        return "";
    }

    @Override
    public String getTimeForDisplay(MedicalRecord medicalRecord) {
        return medicalRecord.getUpdateTimeForDisplay();
    }

    @Override
    public int compareResult(MedicalRecord thisRecord, MedicalRecord medicalRecord) {
        // Negation makes a greater update time string sort first: a compareTo of 3 becomes -3, so
        // isAfter returns false.
        return (thisRecord.getUpdateTime().compareTo(medicalRecord.getUpdateTime())) * -1;
    }

    @Override
    public String getCategoryName() {
        return FULL_NAME;
    }
}
