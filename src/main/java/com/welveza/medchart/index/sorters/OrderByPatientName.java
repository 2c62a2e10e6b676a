/*
 * Groups and sorts records by their patient name tag, and the tag itself is the category. Empty
 * tags get a localized placeholder title and sort after non-empty ones.
 */
package com.welveza.medchart.index.sorters;

import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.model.MedicalRecord;

public class OrderByPatientName extends OrderBy {
    public static final String FULL_NAME = "患者姓名";

    @Override
    public String getCategory(MedicalRecord medicalRecord) {
        return medicalRecord.getPatientnametag();
    }

    @Override
    public String getCategoryTitle(MedicalRecord medicalRecord) {
        // Only the displayed title changes: grouping and the category id still use the raw,
        // possibly empty tag.
        return TextUtils.isEmpty(medicalRecord.getPatientnametag()) ?  XSLApplicationLike.getInstance().getString(R.string.no_name) :
                medicalRecord.getPatientnametag();
    }

    @Override
    public String getTimeForDisplay(MedicalRecord medicalRecord) {
        return medicalRecord.getUpdateTimeForDisplay();
    }

    @Override
    public int compareResult(MedicalRecord thisRecord, MedicalRecord medicalRecord) {
        String patientNameTag = thisRecord.getPatientnametag();
        String otherPatientNameTag = medicalRecord.getPatientnametag();
        // Equal tags, two empty ones included, return 0 before the emptiness checks run.
        if (patientNameTag.equals(otherPatientNameTag)) {
            return 0;
        }
        // An empty first tag returns 1, pushing it after any named record, and the mirror case
        // returns -1; two names compare in ascending String order.
        if (TextUtils.isEmpty(patientNameTag)) {
            return 1;
        }
        if (TextUtils.isEmpty(otherPatientNameTag)) {
            return -1;
        }
        return patientNameTag.compareTo(otherPatientNameTag);
    }

    @Override
    public String getCategoryName() {
        return FULL_NAME;
    }
}
