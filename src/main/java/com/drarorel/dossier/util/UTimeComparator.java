package com.drarorel.dossier.util;

import com.drarorel.dossier.model.MedicalRecord;

import java.util.Comparator;

public class UTimeComparator implements Comparator<MedicalRecord>
{
    public UTimeComparator()
    {
    }

    /** The old lists' form; they pass 0, the one order there is (latest update first). */
    public UTimeComparator(int order)
    {
    }

    @Override
    public int compare(MedicalRecord object1, MedicalRecord object2)
    {
        // Arguments are swapped to sort in descending order, so the most recently updated record
        // comes first.
        return object2.getUpdateTime().compareTo(object1.getUpdateTime());
    }
}
