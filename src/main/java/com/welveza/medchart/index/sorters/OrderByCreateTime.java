/*
 * Groups records by the first seven characters of their creation time string and sorts by that
 * string in reverse.
 */
package com.welveza.medchart.index.sorters;

import com.drarorel.dossier.model.MedicalRecord;

public class OrderByCreateTime extends OrderBy {

    public static final String SHORT_NAME = "创建";
    public static final String FULL_NAME = "创建时间";

    @Override
    public String getCategory(MedicalRecord medicalRecord) {
        String createTime = medicalRecord.getCreateTime();
        // Strings of seven characters or fewer, including exactly seven, give the empty category;
        // a ten-character value yields its first seven.
        if (createTime.length() > 7) {
            return createTime.substring(0, 7);
        }
        return "";
    }

    @Override
    public String getTimeForDisplay(MedicalRecord medicalRecord) {
        return medicalRecord.getCreateTimeForDisplay();
    }

    @Override
    public int compareResult(MedicalRecord thisRecord, MedicalRecord medicalRecord) {
         // Negation reverses string order, so a compareTo of 2 becomes -2 and the greater creation
         // time sorts first.
         return (thisRecord.getCreateTime().compareTo(medicalRecord.getCreateTime())) * -1;
    }

    @Override
    public String getCategoryName() {
        return FULL_NAME;
    }
}
