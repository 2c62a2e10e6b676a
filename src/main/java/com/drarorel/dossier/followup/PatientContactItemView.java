/*
 * Builds one row of a patient's contact list by inflating a layout into this RelativeLayout and
 * binding a PatientContact to it. setContact fills in the name, relationship, phone and portrait.
 * It switches between the phone number and an "improve information" hint by the patient's
 * validation status, and shows a dial button that opens a call dialog only when a phone number
 * exists.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

/**
 * 联系人列表每一条的view
 */
public class PatientContactItemView  extends RelativeLayout {

    private TextView patientName;
    private TextView relationship;
    private ImageView contactIcon;
    private TextView mobile;
    private TextView improveInformation;
    private ImageView dialContact;

    public PatientContactItemView(Context context) {
        super(context);
        initUi(context);
    }

    private void initUi(Context context) {
        LayoutInflater mInflater =(LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.patient_contact_item, this);
        patientName = (TextView) view.findViewById(R.id.patient_name);
        relationship = (TextView) view.findViewById(R.id.relationship);
        mobile = (TextView) view.findViewById(R.id.contact_name);
        improveInformation = (TextView) view.findViewById(R.id.improve_information);
        contactIcon = (ImageView) view.findViewById(R.id.patient_icon);
        dialContact = (ImageView) view.findViewById(R.id.dial_contact);
    }

    public void setContact(PatientContact contact,FollowupPatient patient){
        if (TextUtils.isEmpty(contact.getPatientName())) {
            patientName.setVisibility(GONE);
        } else {
            patientName.setVisibility(VISIBLE);
            // Names longer than 9 characters are cut to their first 9 with no ellipsis, so a
            // 12-character name shows 9 characters.
            if(contact.getPatientName().length()>9){
                String modified = contact.getPatientName().substring(0,9);
                patientName.setText(modified);
            }else {
                patientName.setText(contact.getPatientName());
            }
        }

        relationship.setText(contact.getRelationship());
        mobile.setText(contact.getMobile());
        initIcon(contact);
        // This may hide the phone text; the blank-number check below changes only its text, not
        // its visibility.
        showImproveInformationHint(patient);
        //没填手机号 不能打电话
        if(StringUtils.isBlank(contact.getMobile())){
            mobile.setText(getResources().getString(R.string.no_phone_num));
            // INVISIBLE keeps the icon's space in the layout, and the return skips attaching the
            // dial listener.
            dialContact.setVisibility(INVISIBLE);
            return;
        }
        dialContact.setVisibility(VISIBLE);
        dialContact.setOnClickListener(v -> {
            DialogUtil.showCallDialog(getContext(), contact.getMobile());
            MedChartDataAnalyzer.trackClick("患者详情页","拨打患者电话");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initIcon(PatientContact patientContact){
        String iconName = patientContact.getName();
        // When the contact has no name, the relationship becomes the label for the portrait.
        if (TextUtils.isEmpty(iconName)) {
            iconName = patientContact.getRelationship();
        }
        ImageUtil.setPortraitView(contactIcon, patientContact.getHeadImgURL(), iconName);
    }

    private void showImproveInformationHint(FollowupPatient contactPatient){
        //显示完善信息按钮与否
        if(contactPatient!=null){
            if("0".equals(contactPatient.getValidateStatus())){//0：未完善信息 1：已完善
                improveInformation.setVisibility(VISIBLE);
                mobile.setVisibility(GONE);
            } else {
                improveInformation.setVisibility(GONE);
                mobile.setVisibility(VISIBLE);
            }
        }
    }

}
