/*
 * Holds one row of the records list, either a record item or a section header, along with the
 * record and group it carries. It builds the matching row view for that type. The type value
 * doubles as the adapter's view type, with ITEM 0 and SECTION 1.
 */
package com.drarorel.dossier.list;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordGroup;

public class MedicalRecordListModel
{
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    /**
     * New models are items until setType says otherwise.
     */
    private int type = ITEM;

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    private MedicalRecord medicalRecord;
    private MedicalRecordGroup medicalRecordGroup;

    public MedicalRecord getMedicalRecord()
    {
        return medicalRecord;
    }

    public void setMedicalRecord(MedicalRecord medicalRecord)
    {
        this.medicalRecord = medicalRecord;
    }

    public MedicalRecordGroup getMedicalRecordGroup()
    {
        return medicalRecordGroup;
    }

    public void setMedicalRecordGroup(MedicalRecordGroup medicalRecordGroup)
    {
        this.medicalRecordGroup = medicalRecordGroup;
    }

    /**
     * Builds a new row on each call according to the type and hands this model to it. A type other
     * than ITEM or SECTION yields null.
     */
    public View getView(Context context, View convertView)
    {
        RelativeLayout relativeLayout = null;
        switch (getType())
        {
        case SECTION:
        {
            relativeLayout = new ListItemSectionView(context);
            ((ListItemSectionView) relativeLayout).setModel(this);
            break;
        }
        case ITEM:
        {
            relativeLayout = new ListItemMedicalRecordView(context);
            ((ListItemMedicalRecordView) relativeLayout).setModel(this);
            break;
        }
        default:
            break;
        }
        return relativeLayout;
    }
}
