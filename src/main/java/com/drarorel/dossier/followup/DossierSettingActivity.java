package com.drarorel.dossier.followup;

import com.drarorel.usercenter.models.HospitalInfo;

/**
 * State of the old record settings flow that FollowupSettingActivity marks once a record's patient
 * was added to follow-up: its hospital counts as registered.
 */
public class DossierSettingActivity {
    public static final HospitalInfo registedHospitalInfo = new HospitalInfo();
}
