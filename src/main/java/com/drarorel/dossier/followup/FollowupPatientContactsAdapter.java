/*
 * Adapts a list of patient contacts to a ListView, building one PatientContactItemView per row.
 * Each row shows a contact together with the owning patient, and its dial button can be hidden. A
 * refresh swaps the whole list and notifies the view.
 */
package com.drarorel.dossier.followup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarorel.dossier.R;

import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.PatientContact;

import java.util.List;

/**
 * 关联人员列表的适配器
 */
public class FollowupPatientContactsAdapter extends BaseAdapter {

    /**
     * 关联人员列表
     */
    private List<PatientContact> patientContacts;

    /**
     * 关联人员信息
     */
    private FollowupPatient patient;

    /** When set, the rows offer no call of the contact's mobile (a list to pick a contact from). */
    private boolean disableCallMobile;

    /**
     * 初始化关联人员列表适配器，并关联相应的数据
     *
     * @param mPatientContacts 关联人员列表数据
     * @param followupPatient  关联人员
     */
    public FollowupPatientContactsAdapter(List<PatientContact> mPatientContacts,
                                          FollowupPatient followupPatient) {
        // Keeps the caller's list reference, not a copy.
        this.patientContacts = mPatientContacts;
        this.patient = followupPatient;
    }

    @Override
    public int getCount() {
        return patientContacts.size();
    }

    @Override
    public PatientContact getItem(int position) {
        return patientContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when a refresh reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on each call; convertView is not reused.
        PatientContactItemView patientContactItemView = new PatientContactItemView(
              parent.getContext());
        PatientContact patientContact = getItem(position);
        patientContactItemView.setContact(patientContact, patient);
        if (disableCallMobile) {
            patientContactItemView.findViewById(R.id.dial_contact).setVisibility(View.GONE);
        }
        return patientContactItemView;
    }

    public void setDisableCallMobile(boolean disableCallMobile) {
        // getView reads this, so it affects only rows drawn after it is set.
        this.disableCallMobile = disableCallMobile;
    }

    /**
     * 刷新数据列表
     */
    public void refreshPatientContactList(List<PatientContact> contacts) {
        // Assigns the new list, then notifyDataSetChanged redraws the rows from it.
        this.patientContacts = contacts;
        notifyDataSetChanged();
    }
}
