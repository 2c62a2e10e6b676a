/*
 * Groups and sorts records by their diagnosis tag, and the tag itself is the category. Empty tags
 * get a localized placeholder title and sort after non-empty ones.
 */
package com.welveza.medchart.index.sorters;

import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.model.MedicalRecord;

public class OrderByDiagnose extends OrderBy {
    public static final String FULL_NAME = "第一诊断";

    @Override
    public String getCategory(MedicalRecord medicalRecord) {
        return medicalRecord.getDiagnosetag();
    }

    @Override
    public String getCategoryTitle(MedicalRecord medicalRecord) {
        // Only the title is replaced: getCategory and getCategoryId still use the raw, possibly
        // empty tag.
        return TextUtils.isEmpty(medicalRecord.getDiagnosetag()) ?  XSLApplicationLike.getInstance().getString(R.string.no_diagnosis) :
                medicalRecord.getDiagnosetag();
    }

    @Override
    public String getTimeForDisplay(MedicalRecord medicalRecord) {
        return medicalRecord.getUpdateTimeForDisplay();
    }

    @Override
    public int compareResult(MedicalRecord thisRecord, MedicalRecord medicalRecord) {
        String diagnosetag = thisRecord.getDiagnosetag();
        String otherDiagnosetag = medicalRecord.getDiagnosetag();
        // Equal tags, including two empty ones, return 0 before the emptiness checks.
        if (diagnosetag.equals(otherDiagnosetag)) {
            return 0;
        }
        // An empty first tag returns 1, placing it after any non-empty tag, and the mirror case
        // returns -1; two non-empty tags use ascending String order.
        if (TextUtils.isEmpty(diagnosetag)) {
            return 1;
        }
        if (TextUtils.isEmpty(otherDiagnosetag)) {
            return -1;
        }
        return diagnosetag.compareTo(otherDiagnosetag);
    }

    @Override
    public String getCategoryName() {
        return FULL_NAME;
    }
}
