/*
 * Base sorter for grouping and ordering medical records. Subclasses supply the category string,
 * the comparison and the display strings. This class turns them into a numeric category id, an
 * isAfter test and a count query. Each instance builds its own IndexListDaoHelper, which
 * subclasses can read.
 */
package com.welveza.medchart.index.sorters;

import com.drarorel.dossier.indexlist.IndexListDaoHelper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.ArrayList;

import rx.Observable;

public abstract class OrderBy {
    protected IndexListDaoHelper indexListDaoHelper;

    public OrderBy() {
        indexListDaoHelper = new IndexListDaoHelper();
    }

    /**
     * The id is the absolute hash of the category string, so records in the same category share an
     * id; distinct categories may still collide.
     */
    public int getCategoryId(MedicalRecord record) {
        String category = getCategory(record);
        return Math.abs(category.hashCode());
    }

    public Observable<Integer> getCount(String category, ArrayList<MedicalRecord_Group> groups) {
        return MedicalRecord.count(getCategoryName(), category, groups);
    }

    public IndexListDaoHelper getIndexListDaoHelper() {
        return indexListDaoHelper;
    }

    /**
     * Only a strictly positive comparison counts as after, so equal records are never after each
     * other.
     */
    public boolean isAfter(MedicalRecord thisRecord, MedicalRecord medicalRecord) {
        return compareResult(thisRecord, medicalRecord) > 0;
    }

    public abstract int compareResult(MedicalRecord thisRecord, MedicalRecord medicalRecord);

    public abstract String getCategory(MedicalRecord medicalRecord);

    public abstract String getTimeForDisplay(MedicalRecord thisRecord);

    public abstract String getCategoryName();

    public String getCategoryTitle(MedicalRecord medicalRecord) {
        return getCategory(medicalRecord);
    }
}
