/*
 * Adapter that lists follow-up patients for a group send, showing each one's name, diagnoses and a
 * checked or unchecked marker. refresh swaps in the list and redraws, and getData returns that
 * same list, so a caller can toggle isCheck on its items and refresh to update the markers.
 * Diagnoses come from a cached lookup through Util when available. Otherwise they are fetched in
 * the background by a ListStringTask, within a cap tracked in Global.AsyncTaskSize.
 */
package com.drarorel.dossier.followup.manage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.asynctask.ListStringTask;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.List;

public class GroupSendPatientListAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount returns 0 before the first refresh.
     */
    private List<FollowupPatient> listData = new ArrayList<>();

    /**
     * Keeps the given list reference itself, so later changes a caller makes to that list show up
     * after the next notifyDataSetChanged.
     */
    public void refresh(List<FollowupPatient> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public FollowupPatient getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatientHolder holder;
        FollowupPatient followupPatient = getItem(position);
        // Inflates a new row and its holder only when nothing is being recycled. Otherwise the
        // holder comes from the tag.
        if (convertView == null) {
            holder = new PatientHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_send_patient_item, null);
            holder.patientName = (TextView) convertView.findViewById(R.id.patientName);
            holder.diagnoses = (TextView) convertView.findViewById(R.id.diagnoses);
            holder.chooseButton = (TextView) convertView.findViewById(R.id.chooseButton);
            convertView.setTag(holder);
        } else {
            holder = (PatientHolder) convertView.getTag();
        }

        holder.patientName.setText(getPatientName(followupPatient));
        showDagnose(followupPatient, holder);
        setChooseButton(followupPatient, holder);

        return convertView;
    }

    /**
     * Returns the live list the adapter draws from, not a copy made here.
     */
    public List<FollowupPatient> getData() {
        return listData;
    }

    /**
     * Every bind sets one of the two backgrounds, so a recycled row never keeps the previous
     * patient's checked state.
     */
    private void setChooseButton(FollowupPatient followupPatient, PatientHolder holder) {
        if (followupPatient.isCheck()) {
            holder.chooseButton.setBackgroundResource(R.drawable.add_choose_checked);
        } else {
            holder.chooseButton.setBackgroundResource(R.drawable.add_choose_uncheck);
        }
    }

    private void showDagnose(FollowupPatient followupPatient, PatientHolder holder) {
        // The default text is set first so a recycled row never keeps the previous patient's
        // diagnoses, and it stays when the medical record UID is blank.
        holder.diagnoses.setText("诊断无");
        if (StringUtils.isBlank(followupPatient.getMedicalRecordUID())) {
            return;
        }

        // Returns null when no diagnosis list is available yet, which triggers the background
        // lookup below.
        String dagnoseList = Util.getDagnoseList(followupPatient.getMedicalRecordUID());
        if (dagnoseList == null) {
            // at most 9 diagnosis lookups run at once
            if (Global.AsyncTaskSize.size() < 9) {
                // Adds one entry toward the cap before starting the task. When the cap is reached
                // the row keeps its default text until it is bound again.
                Global.AsyncTaskSize.add("1");
                // The view is tagged with the record UID before it is handed to ListStringTask.
                holder.diagnoses.setTag(followupPatient.getMedicalRecordUID());
                new ListStringTask().execute(holder.diagnoses);
            }
        } else {
            // Drops the first character of the cached string. For example, a 5-character string is
            // shown as its last 4 characters.
            holder.diagnoses.setText(dagnoseList.substring(1, dagnoseList.length()));
        }
    }

    private String getPatientName(FollowupPatient followupPatient) {
        String patientName = followupPatient.getPatientName();
        // A blank name, including one that is only whitespace, is shown as an empty string.
        if (StringUtils.isBlank(patientName)) {
            patientName = StringUtils.EMPTY_STRING;
        }
        return patientName;
    }


    /**
     * Caches the row's three views. It is stored as the row's tag and read back when the row is
     * recycled.
     */
    class PatientHolder {
        public TextView patientName;
        public TextView diagnoses;
        public TextView chooseButton;
    }
}
