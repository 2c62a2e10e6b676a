/*
 * Groups records by the first seven characters of their encounter time and sorts by that string in
 * reverse. Unlike the other time sorters, it gives records with no usable encounter time a fixed
 * category id.
 */
package com.welveza.medchart.index.sorters;

import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.StringUtils;

public class OrderByEncounterTime extends OrderBy {

    public static final String SHORT_NAME = "就诊";
    public static final String FULL_NAME = "就诊时间";

    @Override
    public String getCategory(MedicalRecord medicalRecord) {
        String encounterTime = medicalRecord.getEncounterTime();
        if (encounterTime.length() > 7) {
            return encounterTime.substring(0, 7);
        }
        return "";
    }

    @Override
    public int getCategoryId(MedicalRecord medicalRecord) {
        String category = getCategory(medicalRecord);
        // A blank category, from an encounter time of seven or fewer characters, maps to 10000
        // instead of the empty string's hash, which is 0.
        if ( StringUtils.isBlank(category) ) {
            return 10000; // unknown date encounterTime
        } else {
            return Math.abs(category.hashCode());
        }
    }

    @Override
    public String getTimeForDisplay(MedicalRecord medicalRecord) {
        return medicalRecord.getEncounterTimeForDisplay();
    }

    @Override
    public int compareResult(MedicalRecord thisRecord, MedicalRecord medicalRecord) {
        // Negating compareTo puts greater encounter time strings first, as in the other time
        // sorters.
        return (thisRecord.getEncounterTime().compareTo(medicalRecord.getEncounterTime())) * -1;
    }

    @Override
    public String getCategoryName() {
        return FULL_NAME;
    }
}
