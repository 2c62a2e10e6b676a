package com.drarorel.dossier.followup;

import com.drarorel.usercenter.models.HospitalInfo;

/**
 * State of the old follow-up patients list that FollowupSettingActivity marks once a patient was
 * added from it: its hospital counts as registered. (The patients list of this program is
 * com.welveza.followup.conversationlist.PatientsFragment.)
 */
public class FollowupPatientsActivity {
    public static final HospitalInfo registedHospitalInfo = new HospitalInfo();
}
