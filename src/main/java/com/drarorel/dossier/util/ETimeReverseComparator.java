/*
 * Orders medical records descending by encounter time by swapping the operands of compareTo; the
 * constructor argument is unused.
 */
package com.drarorel.dossier.util;

import com.drarorel.dossier.model.MedicalRecord;

import java.util.Comparator;

public class ETimeReverseComparator implements Comparator<MedicalRecord> {

    public ETimeReverseComparator(int sex) {
    }

    @Override
    public int compare(MedicalRecord lhs, MedicalRecord rhs) {
        return rhs.getEncounterTime().compareTo(lhs.getEncounterTime());
    }

}
