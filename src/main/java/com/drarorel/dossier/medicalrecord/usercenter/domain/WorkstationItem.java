/*
 * Holds one entry of the doctor's workstation grid (a title, a drawable resource id and a numeric
 * type code) and builds the full list of entries. The list comes from three instance arrays that
 * are matched by index, so the i-th title, image and type code together make one entry. The titles
 * are looked up as string resources through the application instance, so that instance must
 * already be set up when any WorkstationItem is created.
 */
package com.drarorel.dossier.medicalrecord.usercenter.domain;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台的item
 */
public class WorkstationItem
{
    /**
     * Type codes run from 1 to 8 in the same order as the arrays below. Callers can switch on
     * getType() to tell which entry was chosen without depending on its position in the list.
     */
    public static final int CONSULTATION_CENTRE = 1;                    //会诊中心    
    public static final int MEDICAL_TEMPLATE = 2;                       //病历模板    
    public static final int FOLLOWUP_SOLUTION = 3;                      //随访方案    
    public static final int PATIENT_EDUCATION = 4;                      //患者教育    
    public static final int PERSONAL_HOME = 5;                          //个人主页    
    public static final int OUTPATIENT_TIME = 6;                        //门诊时间    
    public static final int SCHEDULE_REMIND = 7;                        //日程提醒

    public static final int QR_CODE = 8;                                // 我的二维码
    /**
     * The drawable resource id shown for this entry, taken from itemImages.
     */
    private int image;
    private String title;
    private int type;

    /**
     * These strings are resolved when each instance is created, and that includes every item made
     * inside getWorkstationItems, so each construction does eight resource lookups.
     */
    private String[] itemTitles =
            {
                    XSLApplicationLike.getInstance()
                            .getString(R.string.user_center_doctor_workstation_consultation_center),
                    XSLApplicationLike.getInstance()
                            .getString(R.string.user_center_doctor_workstation_medical_template),
                    XSLApplicationLike.getInstance()
                            .getString(R.string.user_center_doctor_workstation_followup_solution),
                    XSLApplicationLike.getInstance()
                            .getString(R.string.user_center_doctor_workstation_patient_education),
                    XSLApplicationLike.getInstance()
                            .getString(R.string.user_center_doctor_workstation_personal_home),
                    XSLApplicationLike.getInstance()
                            .getString(R.string.user_center_doctor_workstation_outpatient_time),
                    XSLApplicationLike.getInstance()
                            .getString(R.string.user_center_doctor_workstation_schedule_remind),
                    XSLApplicationLike.getInstance()
                            .getString(R.string.user_center_doctor_workstation_my_qr_code),
            };

    /**
     * The icon at index i belongs with itemTitles[i]. Reordering or inserting an entry means
     * changing all three arrays together.
     */
    private int[] itemImages =
            {
                    R.drawable.tools_icon_center,
                    R.drawable.tools_icon_temple,
                    R.drawable.tools_icon_sf,
                    R.drawable.tools_icon_education,
                    R.drawable.tools_icon_homepage,
                    R.drawable.tools_icon_time,
                    R.drawable.tools_icon_calendar,
                    R.drawable.work_station_qr_code_icon,
            };

    /**
     * The type code at index i goes with the title and icon at the same index. For example, index
     * 7 pairs the QR-code title and icon with QR_CODE (8).
     */
    private int[] itemType =
            {
                    CONSULTATION_CENTRE,
                    MEDICAL_TEMPLATE,
                    FOLLOWUP_SOLUTION,
                    PATIENT_EDUCATION,
                    PERSONAL_HOME,
                    OUTPATIENT_TIME,
                    SCHEDULE_REMIND,
                    QR_CODE,
            };

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getImage()
    {
        return image;
    }

    public void setImage(int image)
    {
        this.image = image;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * This is an instance method, so a caller first creates a WorkstationItem just to reach the
     * arrays. It returns a new list of eight items in array order.
     */
    public List<WorkstationItem> getWorkstationItems()
    {
        List<WorkstationItem> lists = new ArrayList<>();
        // Only the title array sets the loop bound. If itemImages or itemType is shorter than
        // itemTitles, the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < itemTitles.length; i++)
        {
            WorkstationItem workstationItem = new WorkstationItem();
            workstationItem.setTitle(itemTitles[i]);
            workstationItem.setImage(itemImages[i]);
            workstationItem.setType(itemType[i]);
            lists.add(workstationItem);
        }
        return lists;
    }
}
