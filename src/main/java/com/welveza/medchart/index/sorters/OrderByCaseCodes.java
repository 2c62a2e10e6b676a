/*
 * Sorts records by one case-code type, chosen at construction and also used as the category name.
 * Records that carry that type form a category named after it. All others share the
 * CASE_CODE_TYPE_OTHER category and are placed after those that have it. Category counts come from
 * the helper's caseCodes list.
 */
package com.welveza.medchart.index.sorters;

import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.ArrayList;

import rx.Observable;

public class OrderByCaseCodes extends OrderBy {

    public static final String CASE_CODE_RECORD_ID = "病案号";
    public static final String CASE_CODE_CLINICS_ID = "门诊号";
    public static final String CASE_CODE_BED_ID = "床位号";
    public static final String CASE_CODE_ADMISSION_ID = "住院号";
    public static final String CASE_CODE_TYPE_OTHER = "其他编号";

    private String orderBy;

    public OrderByCaseCodes(String orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public String getCategory(MedicalRecord medicalRecord) {
        if (medicalRecord.hasCaseCodeType(orderBy)) {
            return orderBy;
        }
        return CASE_CODE_TYPE_OTHER;
    }

    @Override
    public String getCategoryName() {
        return orderBy;
    }

    @Override
    public Observable<Integer> getCount(String category, ArrayList<MedicalRecord_Group> groups) {
        // The catch-all count is the default total for the groups minus the size of caseCodes;
        // every other category reports the caseCodes size directly.
        if (CASE_CODE_TYPE_OTHER.equals(category)) {
            return MedicalRecord.countDefault(groups)
                     .map( integer -> integer - indexListDaoHelper.caseCodes.size());
        }
        return Observable.just(indexListDaoHelper.caseCodes.size());
    }

    @Override
    public boolean isAfter(MedicalRecord thisRecord, MedicalRecord medicalRecord) {
        // The first record is checked before the second, so when neither has the code type the
        // result is still true.
        if (!thisRecord.hasCaseCodeType(orderBy)) {
            return true;
        }
        if (!medicalRecord.hasCaseCodeType(orderBy)) {
            return false;
        }
        return compareResult(thisRecord, medicalRecord) > 0;
    }

    @Override
    public int compareResult(MedicalRecord thisRecord, MedicalRecord medicalRecord) {
        return MedicalRecord.compareByCaseCodeId(thisRecord, medicalRecord, orderBy);
    }

    /**
     * Shows the update time rather than any case-code value.
     */
    @Override
    public String getTimeForDisplay(MedicalRecord medicalRecord) {
        return medicalRecord.getUpdateTimeForDisplay();
    }

}
